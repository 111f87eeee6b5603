/*
 * A position in a book with offset, size, index, depth, label, name and flags, read and write
 * checks, and links to the next and previous cursor. Every method declares ErrorException. getName
 * also declares UnsupportedEncodingException, so its callers must handle a failed character
 * decoding.
 */
package com.amazon.p.toc.api;

import com.amazon.mobi.jni.ErrorException;
import java.io.UnsupportedEncodingException;

public interface Cursor extends ExternalResourceSerializer {

  public long getOffset() throws ErrorException;

  public long getSize() throws ErrorException;

  public long getIndex() throws ErrorException;

  public long getDepth() throws ErrorException;

  public Label getLabel() throws ErrorException;

  public String getName() throws ErrorException, UnsupportedEncodingException;

  public long getFlags() throws ErrorException;

  public boolean isReadable() throws ErrorException;

  public boolean isWritable() throws ErrorException;

  public Cursor getNext() throws ErrorException;

  public Cursor getPrevious() throws ErrorException;

}
