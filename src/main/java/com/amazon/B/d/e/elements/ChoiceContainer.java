/*
 * Extends the container contract with a list of layout nodes that addNode adds to and getNodes
 * returns.
 */
package com.amazon.B.d.e.elements;

import com.amazon.book.layout.LayoutNode;

import java.util.List;

public interface ChoiceContainer extends Container2 {
    void addNode(LayoutNode layoutNode);

    List<LayoutNode> getNodes();
}
