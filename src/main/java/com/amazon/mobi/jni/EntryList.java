/*
 * Wraps a native spine list returned by PageReader.getSpine. getCount and getItemAt check the
 * handle first and then pass it to native code. Each getItemAt call builds a new EntryItem with
 * its own handle and its own release.
 */
package com.amazon.mobi.jni;

import com.amazon.p.toc.api.Spine;
import com.amazon.p.toc.api.SpineItem;

public class EntryList implements Spine {

  private long handle;

  public EntryList() {
    clearHandle();
  }

  @Override
  public long getCount() throws ErrorException {
    if (handle == 0) {
      throw new ErrorException(
          "Error Mobi8SDKTableOfContentsEntry not initialized");
    }
    // The native count is an int and is widened to long here.
    return b(handle);
  }

  @Override
  public SpineItem getItemAt(long index) throws ErrorException {
    if (handle == 0) {
      throw new ErrorException(
          "Error Mobi8SDKTableOfContentsEntry not initialized");
    }
    EntryItem item = new EntryItem();
    a(item, handle, index);
    return item;
  }
  
  @Override
  protected void finalize() {
    release();
  }

  @Override
  public void release() {
    c(handle);
    clearHandle();
  }
  
  private void clearHandle() {
    handle = 0;
  }

  private native int b(long handle);

  private native void a(SpineItem item, long handle, long index);

  private native void c(long handle);

}
