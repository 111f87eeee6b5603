/*
 * Wraps an opened native document behind a handle. getRoot and openContext each create an empty
 * Java wrapper and hand it to a native method. Page offsets and lengths come straight from native
 * calls. release frees the native side before zeroing the handle, and finalize calls release.
 */
package com.amazon.mobi.jni;

import com.amazon.p.toc.api.Catalog;
import com.amazon.p.toc.api.Context;
import com.amazon.p.toc.api.Document2;
import com.amazon.p.toc.api.StringSink;

public class BookHandle implements Document2 {

  /**
   * Java code only ever sets this to 0, so any nonzero value comes from native code.
   */
  private long handle;

  public BookHandle() {
    clearHandle();
  }

  @Override
  public Catalog getRoot() throws ErrorException {
    TableOfContents item = new TableOfContents();
    a(item);
    return item;
  }
  
  @Override
  public Context openContext(StringSink settings)
      throws ErrorException {
    
    // The cast throws ClassCastException for any StringSink that is not a DocumentSettings, such
    // as the one Mobi8Sdk.createMetadata returns.
    DocumentSettings settings2 = (DocumentSettings) settings;
    PageReader context = new PageReader();    
    a(context, settings2);
    return context;
  }

  @Override
  public long getPageOffset(long pageNumber) throws ErrorException {
    return c(pageNumber);
  }

  @Override
  public long getPageLength(long pageNumber) throws ErrorException {
    return d(pageNumber);
  }

  @Override
  public void release() {
    d();
    clearHandle();
  }

  @Override
  protected void finalize() {
    release();
  }

  private void clearHandle() {
    handle = 0;
  }
  
  private native void a(TableOfContents item);

  private native void a(PageReader ctx, DocumentSettings settings);

  private native long c(long pageNumber);

  private native long d(long pageNumber);

  private native void d();
}
