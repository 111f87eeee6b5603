/*
 * Receives strings through write, which may fail with ErrorException.
 */
package com.amazon.p.toc.api;

import com.amazon.mobi.jni.ErrorException;

public interface StringSink extends ExternalResourceSerializer {
  
  void write(String source) throws ErrorException;
}
