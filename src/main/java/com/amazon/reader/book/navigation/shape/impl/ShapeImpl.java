/*
 * Base Shape implementation whose getters return the protected fields as they are; subclasses such
 * as RectangleShape fill those fields in their constructors. Until a subclass sets them, every
 * field is null.
 */
package com.amazon.reader.book.navigation.shape.impl;

import com.amazon.reader.book.navigation.shape.api.Shape;
import com.amazon.reader.book.navigation.shape.api.Unit;
import com.amazon.reader.book.navigation.shape.kind.ShapeKind;

import java.util.List;

public class ShapeImpl implements Shape {

  protected String         name   = null;
  protected String         id     = null;
  protected ShapeKind      type   = null;
  /**
   * Runs parallel to nodes: the unit at index i applies to the value at index i, so RectangleShape
   * stores top, right, bottom and left at indexes 0 to 3.
   */
  protected List<Double>   values = null;
  protected List<Unit>     nodes  = null;

  /*
   * 
   * (non-Javadoc)
   * 
   * @see com.amazon.reader.book.navigation.shape.api.Shape#getName()
   */
  @Override
  public String getName() {
    return this.name;
  }

  /*
   * 
   * (non-Javadoc)
   * 
   * @see com.amazon.reader.book.navigation.shape.api.Shape#getId()
   */
  @Override
  public String getId() {
    return this.id;
  }

  /*
   * 
   * (non-Javadoc)
   * 
   * @see com.amazon.reader.book.navigation.shape.api.Shape#getType()
   */
  @Override
  public ShapeKind getType() {
    return this.type;
  }

  /*
   * 
   * (non-Javadoc)
   * 
   * @see com.amazon.reader.book.navigation.shape.api.Shape#getValues()
   */
  @Override
  public List<Double> getValues() {
    // Returns the stored list itself, so a caller's edits to it change the shape.
    return this.values;
  }

  /*
   * 
   * (non-Javadoc)
   * 
   * @see com.amazon.reader.book.navigation.shape.api.Shape#getNodes()
   */
  @Override
  public List<Unit> getNodes() {
    return this.nodes;
  }
}
