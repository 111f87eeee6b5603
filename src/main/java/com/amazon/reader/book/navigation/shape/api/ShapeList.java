/*
 * An ordered collection of ShapeNode entries, read as a list and grown one item at a time.
 */
package com.amazon.reader.book.navigation.shape.api;

import java.util.List;

public interface ShapeList {

  public List<ShapeNode> getItems();

  public void addItem(final ShapeNode shapeNode);

}
