/*
 * Wraps a native text extractor set up from a name in the constructor. reset and getText forward
 * to native calls, and getText decodes the bytes as UTF-8. release frees the native side.
 */
package com.amazon.mobi.jni;

import java.io.UnsupportedEncodingException;

import com.amazon.mobi.jni.api.TextExtractor;

public class TextContent implements TextExtractor {

  private long handle;

  public TextContent(String name) throws ErrorException {
    a(name);
  }

  public void reset() throws ErrorException {
    d();
  }

  public String getText() throws ErrorException, UnsupportedEncodingException {
    byte[] data = e();
    // A null byte array from native code comes back as null, not as an empty string.
    if (data == null) {
      return null;
    }

    return new String(data, "UTF8");

  }

  @Override
  public void release() {
    f();
    handle = 0;
  }

  @Override
  protected void finalize() {
    release();
  }

  private native void a(String name);

  private native void d();

  private native byte[] e();

  private native void f();
}
