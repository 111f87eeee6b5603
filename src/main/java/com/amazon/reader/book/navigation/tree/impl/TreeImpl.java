/*
 * A flat NavNodeList backed by an ArrayList: addNode appends in order, and getNodes returns that
 * live list.
 */
package com.amazon.reader.book.navigation.tree.impl;

import com.amazon.converter.epub.guide.tree.api.NavNode;
import com.amazon.converter.epub.guide.tree.api.NavNodeList;

import java.util.ArrayList;
import java.util.List;

public class TreeImpl implements NavNodeList {
  private final List<NavNode> nodes = new ArrayList();

  @Override
  public List<NavNode> getNodes() {
    return this.nodes;
  }

  @Override
  public void addNode(NavNode node) {
    this.nodes.add(node);
  }
  
  @Override
  public String toString() {
    final StringBuffer buf = new StringBuffer();
    for (NavNode node : this.nodes) {
      // Each node's text is preceded by a newline, so the result starts with "\n", and an empty
      // tree prints "".
      buf.append("\n").append(node.toString());
    }
    return buf.toString();
  }

}
