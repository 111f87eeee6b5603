/*
 * Plain holder for a byte payload, its size and a type string; the fields have no Java setters and
 * get their values from native calls that receive a new instance.
 */
package com.amazon.mobi.jni;

import com.amazon.p.toc.api.Blob;

public class BinaryResource implements Blob {

  private byte[] data;
  private long size;
  String name;

  public BinaryResource() {

  }

  @Override
  public byte[] getBytes() {
    return data;
  }

  @Override
  public long getSize() {
    return size;
  }

  @Override
  public String getMimeType() {
    return name;
  }

  @Override
  public void release() {
       
  }
}
