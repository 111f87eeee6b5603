/*
 * Lists the kinds of content an item can hold, from markup to fonts and navigation.
 */
package com.amazon.q.a.model;

public enum ContentType {
   HTML,
   CSS,
   SVG,
   FONT,
   IMAGE,
   OPF,
   NCX,
   EPUB_2_YJ_Mapping,
   MIMETYPE,
   NAVIGATION,
   XML;
}
