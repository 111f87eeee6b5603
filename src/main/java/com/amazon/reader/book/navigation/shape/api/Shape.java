/*
 * Describes a named shape with an id, a ShapeKind, a list of numeric values and a list of the Unit
 * for those values.
 */
package com.amazon.reader.book.navigation.shape.api;

import com.amazon.reader.book.navigation.shape.kind.ShapeKind;

import java.util.List;

public interface Shape {

  public String getName();

  public ShapeKind getType();

  public List<Double> getValues();
  
  public List<Unit> getNodes();
  
  public String getId();

}
