/*
 * A span of text with its start and end positions, released when done.
 */
package com.amazon.p.toc.api;

public interface Fragment extends ExternalResourceSerializer {
   String getText();
   long getStart();
   long getEnd();
}
