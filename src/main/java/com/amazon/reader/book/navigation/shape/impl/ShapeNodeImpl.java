/*
 * Ties a Shape to a DOM Node and an optional label. Any field not passed to a constructor starts
 * null. The setters are not part of ShapeNode; they let callers fill in or replace fields after
 * construction.
 */
package com.amazon.reader.book.navigation.shape.impl;

import com.amazon.reader.book.navigation.shape.api.Shape;
import com.amazon.reader.book.navigation.shape.api.ShapeNode;

import org.w3c.dom.Node;

public class ShapeNodeImpl implements ShapeNode {

  private Shape shape;
  private Node  node;
  private String label;

  public ShapeNodeImpl() {
    this.shape = null;
    this.node = null;
    this.label = null;
  }

  /**
   * Leaves the label null; the three-argument constructor or setLabel supplies one.
   */
  public ShapeNodeImpl(final Shape sh, final Node n) {
    this.shape = sh;
    this.node = n;
    this.label = null;
  }
  
  public ShapeNodeImpl(final Shape sh, final Node n, final String lbl) {
    this.shape = sh;
    this.node = n;
    this.label = lbl;
  }

  @Override
  public Shape getShape() {
    return this.shape;
  }

  public void setShape(final Shape sh) {
    this.shape = sh;
  }

  @Override
  public Node getNode() {
    return this.node;
  }

  public void setNode(final Node n) {
    this.node = n;
  }

  public void setLabel(final String lbl) {
    this.label = lbl;
  }

  @Override
  public String getLabel() {
    return this.label;
  }

}
