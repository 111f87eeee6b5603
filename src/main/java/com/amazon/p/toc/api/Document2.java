/*
 * Document entry point that opens a Context from a StringSink, maps a logical index to page offset
 * and length, and returns the root Catalog.
 */
package com.amazon.p.toc.api;

import com.amazon.mobi.jni.ErrorException;

public interface Document2 extends ExternalResourceSerializer {

  Context openContext(StringSink sink) throws ErrorException;

  long getPageOffset(long logicalIndex) throws ErrorException;

  long getPageLength(long logicalIndex) throws ErrorException;

  Catalog getRoot() throws ErrorException;

}
