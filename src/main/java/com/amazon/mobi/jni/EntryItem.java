/*
 * Wraps one native spine item created by EntryList.getItemAt. Every accessor refuses to run until
 * native code has stored a nonzero handle, then passes that handle explicitly to its native call.
 * getEntry fills a fresh NativeTocEntry, while href and media type come back as strings.
 */
package com.amazon.mobi.jni;

import com.amazon.p.toc.api.SpineItem;
import com.amazon.p.toc.api.TocEntry;

public class EntryItem implements SpineItem {

  private long handle;

  public EntryItem() {
    clearHandle();
  }

  @Override
  public TocEntry getEntry() throws ErrorException {
    // A handle of 0 means native setup never happened or release already ran. The same message
    // text is used in EntryList and SectionList.
    if (handle == 0) {
      throw new ErrorException(
          "Error Mobi8SDKTableOfContentsEntry not initialized");
    }

    NativeTocEntry item = new NativeTocEntry();
    a(item, handle);
    return item;
  }

  @Override
  public String getHref() throws ErrorException {
    if (handle == 0) {
      throw new ErrorException(
          "Error Mobi8SDKTableOfContentsEntry not initialized");
    }
    return a(handle);
  }

  @Override
  public String getMediaType() throws ErrorException {
    if (handle == 0) {
      throw new ErrorException(
          "Error Mobi8SDKTableOfContentsEntry not initialized");
    }
    return b(handle);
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

  private native void a(NativeTocEntry tocEntry, long handle);

  private native String a(long handle);
  
  private native String b(long handle);

  private native void c(long handle);

}
