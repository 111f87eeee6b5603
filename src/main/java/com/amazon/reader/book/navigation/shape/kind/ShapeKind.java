/*
 * Shape kinds; RectangleShape reports RECTANGLE, the only constant.
 */
package com.amazon.reader.book.navigation.shape.kind;

public enum ShapeKind {

  RECTANGLE, 
  
  ;

}
