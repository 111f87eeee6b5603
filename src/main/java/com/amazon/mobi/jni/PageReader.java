/*
 * Represents an open reading context made by BookHandle.openContext. Most methods build an empty
 * wrapper such as NativeReader, BinaryResource, SectionList, TextRange, PageCursor, PageRange or
 * EntryList, then hand it to an overloaded native method and return it. Convenience methods funnel
 * inward: getDefaultReader calls getReader with fragment 0, and getReaderByFlag calls getReaderAt
 * with fragment 0. release frees only this context's own handle; returned wrappers that have a
 * handle keep their own release.
 */
package com.amazon.mobi.jni;

import com.amazon.p.toc.api.Blob;
import com.amazon.p.toc.api.Chapter;
import com.amazon.p.toc.api.Context;
import com.amazon.p.toc.api.Cursor;
import com.amazon.p.toc.api.Fragment;
import com.amazon.p.toc.api.Reader2;
import com.amazon.p.toc.api.Spine;
import com.amazon.p.toc.api.TocNavigator;

class PageReader implements Context {

  private long handle;

  public PageReader() {
    clearHandle();
  }

  @Override
  public Reader2 getReader(long fragment)
      throws ErrorException {

    NativeReader item = new NativeReader();
    // Reflow is always requested, so getReader(f) matches getReaderAt(f, true).
    a(item, fragment, true);
    return item;
  }

  @Override
  public Reader2 getDefaultReader() throws ErrorException {
    return getReader(0);
  }

  @Override
  public Reader2 getReaderAt(long fragment, boolean reflow) throws ErrorException {
    NativeReader item = new NativeReader();
    a(item, fragment, reflow);
    return item;
  }

  @Override
  public Reader2 getReaderByFlag(boolean reflow) throws ErrorException {
    return (getReaderAt(0, reflow));
  }

  @Override
  public Blob getBlob(String name) throws ErrorException {
    BinaryResource item = new BinaryResource();
    // BinaryResource owns no handle, so its release is a no-op.
    a(item, name);
    return item;
  }

  @Override
  public int getBlobSize(String name) throws ErrorException {
    return c(name);
  }

  @Override
  public boolean isOpen() {
    // isOpen and isClosed call two separate native methods and are not derived from each other in
    // Java.
    return h();
  }

  @Override
  public TocNavigator getNavigator() throws ErrorException {
    SectionList item = new SectionList();
    a(item);
    return item;
  }

  @Override
  public Fragment getFragmentAt(
      long pageStart, long pageCount) throws ErrorException {
    // getFragmentAt, getFragment and getFragmentRange take the same arguments but reach three
    // different native methods (b, a and c), each filling a new TextRange.
    TextRange item = new TextRange();
    b(item, pageStart, pageCount);
    return item;
  }

  @Override
  public void release() {
    i();
    clearHandle();
  }

  @Override
  protected void finalize() {
    release();
  }

  private void clearHandle() {
    handle = 0;
  }

  private native void a(NativeReader ret, long fragment,
      boolean defType);

  private native void a(BinaryResource ret, String name);

  private native int c(String name);

  private native boolean h();

  private native void a(SectionList ret);

  private native void b(TextRange ret, long pageStart,
      long pageCount);

  private native void i();

  @Override
  public Cursor getCursor(long offset) throws ErrorException {
    PageCursor cursor = new PageCursor();
    a(cursor, offset);
    return cursor;
  }

  @Override
  public Chapter getChapter(long index) throws ErrorException {
      PageRange range = new PageRange();
      a(range, index);
      return range;
  }

  private native void a(Cursor cursor, long offset);

  private native void a(Chapter range, long index);


  @Override
  public void setCursorName(Cursor cursor, String name) throws ErrorException {
    // The Cursor and Blob objects themselves are passed to native code, and both setters use the
    // overloaded native name b.
    b(cursor, name);
  }

  private native void b(Cursor cursor, String name);

  @Override
  public void setBlobName(Blob blob, String name) throws ErrorException {
      b(blob, name);
  }

  private native void b(Blob cursor, String name);

  @Override
  public boolean isClosed() {
    return j();
  }

  private native boolean j();

  @Override
  public Spine getSpine() throws ErrorException {
      EntryList item = new EntryList();
      a(item);
      return item;
  }

  private native void a(EntryList list);
  
  @Override
  public Fragment getFragment(long pageStart, long pageCount) throws ErrorException {
      TextRange item = new TextRange();
      a(item, pageStart, pageCount);
      return item;
  }
 
  private native void a(TextRange ret, long pageStart,
          long pageCount);
 
  @Override
  public Fragment getFragmentRange(long pageStart, long pageCount) throws ErrorException {
      TextRange item = new TextRange();
      c(item, pageStart, pageCount);
      return item;
  }
  
  private native void c(TextRange ret, long pageStart,
          long pageCount);

}
