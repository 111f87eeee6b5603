/*
 * Wraps a native cursor position. Numeric and flag getters forward to native calls, and getName
 * decodes native bytes as UTF-8. getNext and getPrevious step by creating a new PageCursor for
 * native code to fill, rather than moving this one. PageReader.getCursor creates the first cursor
 * from an offset.
 */
package com.amazon.mobi.jni;

import java.io.UnsupportedEncodingException;

import com.amazon.p.toc.api.Cursor;
import com.amazon.p.toc.api.Label;

public class PageCursor implements Cursor {

  private long handle;

  public PageCursor() {
    clearHandle();
  }

  @Override
  public long getOffset() throws ErrorException {
    return n();
  }

  @Override
  public long getSize() throws ErrorException {
    return o();
  }

  @Override
  public long getIndex() throws ErrorException {
    return p();
  }

  @Override
  public long getDepth() throws ErrorException {
    return q();
  }

  @Override
  public Label getLabel() throws ErrorException {
    Bounds item = new Bounds();
    a(item);
    return item;
  }

  @Override
  public String getName() throws ErrorException, UnsupportedEncodingException {
    byte[] value = r();
    // UTF8 is an accepted charset alias. Malformed byte sequences become replacement characters
    // rather than causing an exception.
    return new String(value, "UTF8");
  }

  @Override
  public long getFlags() throws ErrorException {
    return s();
  }

  @Override
  public boolean isReadable() throws ErrorException {
    return t();
  }

  @Override
  public boolean isWritable() throws ErrorException {
    return u();
  }

  @Override
  public Cursor getNext() throws ErrorException {
    // This cursor stays where it is, so the caller then holds two cursors, each with its own
    // handle and release.
    PageCursor cursor = new PageCursor();
    a(cursor);
    return cursor;
  }

  @Override
  public Cursor getPrevious() throws ErrorException {
    PageCursor cursor = new PageCursor();
    b(cursor);
    return cursor;
  }

  @Override
  public void release() {
    v();
    clearHandle();
  }

  @Override
  protected void finalize() {
    release();
  }

  private void clearHandle() {
    handle = 0;
  }

  private native long n();

  private native long o();

  private native long p();

  private native long q();

  private native void a(Label item);

  private native byte[] r();

  private native long s();

  private native boolean t();

  private native boolean u();

  private native void a(Cursor cursor) throws ErrorException;

  private native void b(Cursor cursor) throws ErrorException;

  private native void v();

}
