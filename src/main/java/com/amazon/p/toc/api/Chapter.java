/*
 * Read-only chapter data, namely index, level, visibility, label, first and last offset, title and
 * length, where every getter declares ErrorException.
 */
package com.amazon.p.toc.api;

import com.amazon.mobi.jni.ErrorException;

public interface Chapter extends ExternalResourceSerializer {

  long getIndex()throws ErrorException;

  boolean isVisible()throws ErrorException;

  long getLevel()throws ErrorException;

  Label getLabel()throws ErrorException;

  long getFirstOffset()throws ErrorException;

  long getLastOffset()throws ErrorException;

  String getTitle()throws ErrorException;

  long getLength()throws ErrorException;
}
