/*
 * Wraps a native navigator obtained through PageReader.getNavigator. Both lookups refuse to run on
 * a zero handle, then return a fresh NativeTocEntry filled by native code, either by position or
 * for the root.
 */
package com.amazon.mobi.jni;

import com.amazon.p.toc.api.TocEntry;
import com.amazon.p.toc.api.TocNavigator;

class SectionList implements TocNavigator {

  private long handle;

  public SectionList() {
    clearHandle();
  }

  @Override
  public TocEntry getEntryAt(int guide_entry)
      throws ErrorException {
    if (handle == 0) {
      throw new ErrorException(
          "Error Mobi8SDKTableOfContentsEntry not initialized");
    }

    NativeTocEntry item = new NativeTocEntry();
    // Only the index is passed here; the native method reaches the handle through this object,
    // unlike release, which passes it explicitly.
    a(item, guide_entry);
    return item;
  }

  @Override
  public TocEntry getRootEntry() throws ErrorException {
    if (handle == 0) {
      throw new ErrorException(
          "Error Mobi8SDKTableOfContentsEntry not initialized");
    }
    NativeTocEntry item = new NativeTocEntry();
    a(item);
    return item;

  }

  @Override
  public void release() {
    a(handle);
    clearHandle();
  }
  
  @Override
  protected void finalize() {
    release();
  }
  
  private void clearHandle() {
    handle = 0;
  }

  private native void a(NativeTocEntry navEntry,
      int guide_entry);

  private native void a(NativeTocEntry navEntry);

  private native void a(long handle);

}
