/*
 * Keeps ShapeNode entries in an ArrayList in insertion order. addItem appends, including
 * duplicates and nulls, and getItems hands back that same list, so edits made through it change
 * this ShapeList.
 */
package com.amazon.reader.book.navigation.shape.impl;

import com.amazon.reader.book.navigation.shape.api.ShapeList;
import com.amazon.reader.book.navigation.shape.api.ShapeNode;

import java.util.ArrayList;
import java.util.List;

public class ShapeListImpl implements ShapeList {

  private List<ShapeNode> items = new ArrayList();

  /**
   * @return the items
   */
  @Override
  public List<ShapeNode> getItems() {
    return items;
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * com.amazon.reader.book.navigation.shape.api.ShapeList#addItem(com.amazon.reader.book.navigation.shape.api.ShapeNode)
   */
  @Override
  public void addItem(ShapeNode shapeNode) {
    this.items.add(shapeNode);
  }

}
