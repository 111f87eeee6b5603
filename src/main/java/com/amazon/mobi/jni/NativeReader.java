/*
 * Implements Reader2 by forwarding each method to a private native method of this object, with no
 * Java-side checks on the handle. Java code only ever sets the handle field to zero. release calls
 * f and then zeroes the handle, and finalize runs release when the object is collected.
 */
package com.amazon.mobi.jni;

import com.amazon.p.toc.api.Anchor;
import com.amazon.p.toc.api.Reader2;

public class NativeReader implements Reader2 {

  private long nativeHandle;

  public NativeReader() {
    resetHandle();
  }

  @Override
  public boolean isOpen() throws ErrorException {
    return e();
  }

  @Override
  public Anchor getCurrentAnchor() throws ErrorException {
    NativeAnchor anchor = new NativeAnchor();
    a(anchor);
    return anchor;
  }

  @Override
  public void seek(long reference) throws ErrorException {
    this.b(reference);
  }

  @Override
  public  void release() {
    f();
    resetHandle();
  }

  @Override
  protected void finalize() {
    release();
    resetHandle();
  }

  private void resetHandle() {
    nativeHandle = 0;
  }

  private native void a(NativeAnchor result);
  private native boolean e();
  private native void f();
  private native void b(long reference);
}
