/*
 * Anchor whose fields Java never assigns: a new instance reads null, 0, 0 and false until
 * NativeReader.getCurrentAnchor passes it to a native call, and release does nothing.
 */
package com.amazon.mobi.jni;

import com.amazon.p.toc.api.Anchor;

class NativeAnchor implements Anchor {

  private String title;
  private long start;
  private long end;
  private boolean active;

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public long getStart() {
    return start;
  }

  @Override
  public long getEnd() {
    return end;
  }

  @Override
  public boolean isActive() {
    return active;
  }

  @Override
  public void release() {
    // no op
  }

}
