/*
 * Wraps a native chapter record fetched by PageReader.getChapter. Index, visibility, level,
 * offsets, title and length are read by one native call per access, with nothing cached in Java.
 * getLabel returns a new Bounds on each call.
 */
package com.amazon.mobi.jni;

import com.amazon.p.toc.api.Chapter;
import com.amazon.p.toc.api.Label;

public class PageRange implements Chapter {
  private long handle;

  public PageRange() {
    clearHandle();
  }

  @Override
  public void release() {
    r();
    clearHandle();
  }

  @Override
  public long getIndex() throws ErrorException {
    return k();
  }

  @Override
  public boolean isVisible() throws ErrorException {
    return l();
  }

  @Override
  public long getLevel() throws ErrorException {
    return m();
  }

  @Override
  public Label getLabel() throws ErrorException {
    // Each call allocates a separate Bounds with its own native handle, so repeated calls yield
    // distinct objects that each need releasing.
    Bounds item = new Bounds();
    a(item);
    return item;
  }
  
  @Override
  public long getFirstOffset() throws ErrorException {
    return n();
  }
  
  @Override
  public long getLastOffset() throws ErrorException {
    return o();
  }

  @Override
  public String getTitle() throws ErrorException {
    return p();
  }

  @Override
  public long getLength() throws ErrorException {
    return q();
  }

  private void clearHandle() {
    handle = 0;
  }

  @Override
  protected void finalize() {
    release();
  }

  private native long k();
  private native boolean l();
  private native long m();
  private native void a(Label label);
  private native long n();
  private native long o();
  private native String p();
  private native long q();
  private native void r();
}
