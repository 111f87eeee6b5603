package com.amazon.output.render;

import java.util.ArrayList;

/**
 * ElementList: A list of sub elements
 */
public class ElementList {
  /**
   * Keeps items in insertion order, which Renderer relies on when it renders them.
   */
  private ArrayList<Renderable> items;

  /**
   * ElementList: Constructor for a list of sub elements
   */
  public ElementList() {
    this.items = new ArrayList<Renderable>();
  }

  /**
   * add: Add a sub element 
   *
   * @param item item to be added
   */
  public void add(Renderable item) {
    this.items.add(item);
  }

  /**
   * count: number of sub elements
   *
   * @return number of items
   */
  public int count() {
    return this.items.size();
  }

  /**
   * get: Get element at index
   *
   * @param index index value
   * @return element at the index
   */
  public Renderable get(int index) {
    // Throws IndexOutOfBoundsException when index is outside 0 to count()-1.
    return this.items.get(index);
  }
}
