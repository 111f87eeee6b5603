/*
 * Keeps landmark NavItems in insertion order and answers lookups over them. findItems scans the
 * list once per call, and findItemsByValues repeats findItems for each value and joins the hits.
 * getTree returns the tree given through setTree if there is one. Otherwise it builds a new flat
 * tree from the current items on every call.
 */
package com.amazon.reader.book.navigation.landmark.impl;

import com.amazon.q.b.attributes.GuideField;
import com.amazon.reader.book.navigation.item.api.NavItem;
import com.amazon.reader.book.navigation.landmark.api.LandmarkSource;
import com.amazon.converter.epub.guide.tree.api.NavNode;
import com.amazon.converter.epub.guide.tree.api.NavNodeList;
import com.amazon.reader.book.navigation.tree.impl.TreeImpl;
import com.amazon.reader.book.navigation.tree.impl.TreeNodeImpl;

import java.util.ArrayList;
import java.util.List;

public class Landmarks implements LandmarkSource {

  private final List<NavItem> items = new ArrayList<>();
  private NavNodeList tree = null;

  /**
   * Returns the {@link List} of {@link NavItem}s in the landmarks. Will return
   * an empty list if no {@link NavItem} has been added.
   * 
   */
  @Override
  public List<NavItem> getItems() {
    // This is the live backing list, so changes a caller makes to it change the landmarks
    // directly.
    return this.items;
  }

  /**
   * Adds a {@link NavItem} to the landmarks.
   * 
   * @param item
   *          The navitem to add.
   */
  @Override
  public void addItem(NavItem item) {
    this.items.add(item);
  }

  @Override
  public String getName() {
    return "landmarks";
  }

  @Override
  public List<NavItem> findItems(GuideField key, String value) {
    List<NavItem> found = new ArrayList();
    switch (key) {
      // TITLE is matched against the item's label, not its title; any key other than TITLE or TYPE
      // gives an empty list.
      case TITLE:
        for (NavItem item : items) {
          if (item.getLabel() != null && item.getLabel().equals(value)) {
            found.add(item);
          }
        }
        break;
      case TYPE:
        for (NavItem item : items) {
          if (item.getType() != null && item.getType().equals(value)) {
            found.add(item);
          }
        }
        break;
    }
    return found;
  }

  @Override
  public List<NavItem> findItemsByValues(GuideField key, List<String> values) {
    List<NavItem> found = new ArrayList();
    // Hits are added in the order of values, so an item that matches two of the values appears
    // twice.
    for (String value : values) {
      found.addAll(findItems(key, value));
    }
    return found;
  }

  @Override
  public NavNodeList getTree() {
    if (tree != null) {
      return tree;
    }
    return buildTree();
  }

  private NavNodeList buildTree() {

    // With no items this returns null rather than an empty tree. Example: three items give a
    // TreeImpl of three top-level nodes, none with children.
    if (items.isEmpty()) {
      return null;
    }

    NavNodeList tree = new TreeImpl();

    for (NavItem item : items) {
      NavNode node = new TreeNodeImpl();
      node.setItem(item);
      tree.addNode(node);
    }

    return tree;
  }

  @Override
  public void setTree(NavNodeList tree) {
    this.tree = tree;
  }

}
