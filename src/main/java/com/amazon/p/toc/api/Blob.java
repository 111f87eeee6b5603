/*
 * Binary content given as bytes, a long size and a MIME type, released when done.
 */
package com.amazon.p.toc.api;

public interface Blob extends ExternalResourceSerializer {

  byte[] getBytes();

  long getSize();

  String getMimeType();
}
