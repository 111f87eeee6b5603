/*
 * Pairs a Shape with a DOM Node and a label string.
 */
package com.amazon.reader.book.navigation.shape.api;

import org.w3c.dom.Node;

public interface ShapeNode {

  public Shape getShape();

  public Node getNode();
  
  public String getLabel();

}
