/*
 * Anchor data returned by Reader2.getCurrentAnchor: a title, a start, an end and an active flag.
 */
package com.amazon.p.toc.api;

public interface Anchor extends ExternalResourceSerializer {

  String getTitle();

  long getStart();

  long getEnd();

  boolean isActive();

}
