/*
 * Reader that reports whether it is open and gives its current anchor, and seeks to a reference.
 */
package com.amazon.p.toc.api;

import com.amazon.mobi.jni.ErrorException;

public interface Reader2 extends ExternalResourceSerializer{

  boolean isOpen() throws ErrorException;

  Anchor getCurrentAnchor() throws ErrorException;

  void seek(long reference) throws ErrorException;
}
