/*
 * Guide entry with a reference, a title and a target, plus three guide type strings.
 */
package com.amazon.p.toc.api;

public interface GuideItem extends ExternalResourceSerializer {

  static final String TEXT = "text";
  static final String TOC = "toc";
  static final String COVER = "cover";
  
  String getReference();

  String getTitle();

  String getTarget();
}
