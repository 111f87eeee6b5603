/*
 * Spine member giving its TOC entry, href and media type.
 */
package com.amazon.p.toc.api;

import com.amazon.mobi.jni.ErrorException;

public interface SpineItem extends ExternalResourceSerializer {
  
  TocEntry getEntry() throws ErrorException;
  
  String getHref() throws ErrorException;
  
  String getMediaType() throws ErrorException;
}
