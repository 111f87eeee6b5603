/*
 * Wraps a native settings object that Mobi8Sdk.createMetadata sets up. write forwards each string
 * to native code, and BookHandle.openContext casts its settings argument back to this type.
 */
package com.amazon.mobi.jni;

import com.amazon.p.toc.api.StringSink;

public class DocumentSettings implements StringSink {

  private long handle;

  public DocumentSettings() {
    clearHandle();
  }

  @Override
  public void write(String data) throws ErrorException {
    b(data);
  }

  @Override
  public void release() {
    b();
    clearHandle();
  }

  @Override
  protected void finalize() {
    release();
  }

  private void clearHandle() {
    handle = 0;
  }

  private native void b(String str) throws ErrorException;

  private native void b();
}
