/*
 * A tree node holding one navigation item and its ordered child nodes.
 */
package com.amazon.converter.epub.guide.tree.api;

import com.amazon.reader.book.navigation.item.api.NavItem;

import java.util.List;

public interface NavNode {
    NavItem getItem();

    List<NavNode> getChildren();

    void setItem(NavItem item);

    void addChild(NavNode item);
}
