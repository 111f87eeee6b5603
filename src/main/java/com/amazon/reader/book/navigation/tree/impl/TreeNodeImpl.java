/*
 * A tree node that holds one NavItem and an ordered, mutable list of child nodes. toString prints
 * the subtree depth first, with a level number for each node.
 */
package com.amazon.reader.book.navigation.tree.impl;

import com.amazon.reader.book.navigation.item.api.NavItem;
import com.amazon.converter.epub.guide.tree.api.NavNode;

import java.util.ArrayList;
import java.util.List;

public class TreeNodeImpl implements NavNode {

  private NavItem item;
  private List<NavNode> children;

  public TreeNodeImpl() {
    this.item = null;
    this.children = new ArrayList();
  }

  @Override
  public List<NavNode> getChildren() {
    return this.children;
  }

  @Override
  public NavItem getItem() {
    return this.item;
  }

  @Override
  public void setItem(NavItem item) {
    this.item = item;
  }

  @Override
  public void addChild(NavNode child) {
    this.children.add(child);
  }
  
  @Override
  public String toString() {
    return formatNode(this, 1);
  }
  
  /**
   * The level rises by one per generation, and each child must be a TreeNodeImpl because it is
   * cast. Example: a root with children A and B, where A has a child C, prints root at level 1, A
   * at 2, C at 3 and B at 2, each on its own line.
   */
  private String formatNode(NavNode node, int level) {
    final StringBuffer buf = new StringBuffer();
    buf.append("Level : ").append(level).append(" => ")
        .append(node.getItem());
    for (NavNode child : this.children) {
      final TreeNodeImpl childNode = (TreeNodeImpl) child;
      buf.append("\n").append(childNode.formatNode(child, level + 1));
    }
    return buf.toString();
  }

}
