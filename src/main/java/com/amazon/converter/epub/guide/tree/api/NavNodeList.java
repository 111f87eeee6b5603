/*
 * An ordered collection of navigation nodes that can be appended to.
 */
package com.amazon.converter.epub.guide.tree.api;

import java.util.List;

public interface NavNodeList {
    List<NavNode> getNodes();

    void addNode(NavNode child);
}
