package com.amazon.reader.book.navigation.shape.impl;

import com.amazon.reader.book.navigation.shape.api.Shape;
import com.amazon.reader.book.navigation.shape.api.Unit;
import com.amazon.reader.book.navigation.shape.kind.ShapeKind;

import java.util.ArrayList;
import java.util.List;

/**
 * Values are stored as top, right, bottom, left at indices 0 to 3; the getters depend on that
 * order.
 */
public class RectangleShape extends ShapeImpl implements Shape {

  public RectangleShape(final String name, final String id, final Double top, final Double rgt,
      final Double btm, final Double lft, final Unit nd) {
    // Null sides are kept, so getters may return null.
    List<Double> vals = new ArrayList();
    vals.add(top);
    vals.add(rgt);
    vals.add(btm);
    vals.add(lft);
    this.values = vals;
    // One unit for all four sides, repeated so each value index has a matching unit.
    List<Unit> nds = new ArrayList();
    nds.add(nd);
    nds.add(nd);
    nds.add(nd);
    nds.add(nd);
    this.nodes = nds;
    this.name = name;
    this.id = id;
    this.type = ShapeKind.RECTANGLE;
  }

  /**
   * Returns the top value of this rectangle.
   * 
   * @return double
   */
  public Double getTop() {
    return this.values.get(0);
  }

  /**
   * Returns the right value of this rectangle.
   * 
   * @return
   */
  public Double getRight() {
    return this.values.get(1);
  }

  /**
   * Returns the bottom value of this rectangle.
   */
  public Double getBottom() {
    return this.values.get(2);
  }

  /**
   * Returns the left value of this rectangle.
   * 
   * @return
   */
  public Double getLeft() {
    return this.values.get(3);
  }
  
  /**
   * Returns the top unit value of this rectangle.
   * 
   * @return unit
   */
  public Unit getTopUnit() {
    return this.nodes.get(0);
  }

  /**
   * Returns the right unit value of this rectangle.
   * 
   * @return
   */
  public Unit getRightUnit() {
    return this.nodes.get(1);
  }

  /**
   * Returns the bottom unit value of this rectangle.
   */
  public Unit getBottomUnit() {
    return this.nodes.get(2);
  }

  /**
   * Returns the left unit value of this rectangle.
   * 
   * @return
   */
  public Unit getLeftUnit() {
    return this.nodes.get(3);
  }
}
