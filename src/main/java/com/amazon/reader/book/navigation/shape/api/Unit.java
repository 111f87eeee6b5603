/*
 * Units for shape values, pixels or percent, which RectangleShape stores once per side.
 */
package com.amazon.reader.book.navigation.shape.api;

public enum Unit {

  PIXEL, PERCENT;
  
}
