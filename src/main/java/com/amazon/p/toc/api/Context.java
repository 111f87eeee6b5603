/*
 * Operations on an open book. It gives cursors and chapters by index, readers at a reference or
 * chosen by a full flag, and blobs and their sizes by alternate name. It also gives the navigator,
 * the spine, and text fragments by offset and size or by start and end, and it can set names on
 * cursors and blobs. isOpen and isClosed are the only methods without ErrorException.
 */
package com.amazon.p.toc.api;

import com.amazon.mobi.jni.ErrorException;

public interface Context extends ExternalResourceSerializer {

  int SEEK_START = 0;
  int SEEK_CURRENT = 1;
  int SEEK_END = 2;

  /**
   * cursor from index
   */
  Cursor getCursor(long index) throws ErrorException;

  Chapter getChapter(long index) throws ErrorException;

  Reader2 getReader(long reference) throws ErrorException;

  Reader2 getDefaultReader() throws ErrorException;

  Reader2 getReaderByFlag(boolean full) throws ErrorException;

  Reader2 getReaderAt(long reference, boolean full) throws ErrorException;

  Blob getBlob(String alternate) throws ErrorException;

  int getBlobSize(String alternate) throws ErrorException;

  boolean isOpen();

  TocNavigator getNavigator() throws ErrorException;

  void setCursorName(Cursor cursor, String name) throws ErrorException;

  void setBlobName(Blob blob, String name) throws ErrorException;

  boolean isClosed();

  Spine getSpine() throws ErrorException;

  Fragment getFragment(long offset, long size) throws ErrorException;

  Fragment getFragmentAt(long offset, long size) throws ErrorException;

  Fragment getFragmentRange(long start, long end) throws ErrorException;
}
