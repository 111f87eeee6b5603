/*
 * A node of a table-of-contents tree. It gives play order, depth, offset, title, text, strings,
 * alternates and content blobs, and links to its parent, first and last child, all children, and
 * next and previous entries. Each method declares ErrorException. NativeTocEntry returns null from
 * the single-link getters when the native status reports a missing link.
 */
package com.amazon.p.toc.api;

import com.amazon.mobi.jni.ErrorException;

/**
 *
 * Interface that is a data structure represnting an entry in TOC
 */
public interface TocEntry extends ExternalResourceSerializer {

  public int getPlayOrder() throws ErrorException;

  public int getDepth() throws ErrorException;

  public int getOffset() throws ErrorException;

  public String getTitle() throws ErrorException;

  public String getText() throws ErrorException;

  public String[] getStrings() throws ErrorException;

  public String[] getAlternates() throws ErrorException;

  public Blob[] getContents() throws ErrorException;

  public TocEntry getFirstChild() throws ErrorException;

  public TocEntry getLastChild() throws ErrorException;

  public TocEntry[] getChildren() throws ErrorException;

  public TocEntry getParent() throws ErrorException;

  public TocEntry getNextEntry() throws ErrorException;

  public TocEntry getPreviousEntry() throws ErrorException;

}
