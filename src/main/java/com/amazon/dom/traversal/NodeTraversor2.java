/*
 * Walks a jsoup node tree depth first without recursion, calling the visitor's head on entering
 * and tail on leaving each node, passing the node's depth below the root.
 */
package com.amazon.dom.traversal;

import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

/**
 * Graph traversor that traverses DOM node tree and invokes callbacks 
 * to the node visitor for each tree node. 
 */
public class NodeTraversor2 {
    private NodeVisitor visitor;

    public NodeTraversor2(NodeVisitor visitor) {
        this.visitor = visitor;
    }

    public void traverse(Node root) {
        Node node = root;
        int depth = 0;
        
        while (node != null) {
            visitor.head(node, depth);
            if (node.childNodes().size() > 0) {
                node = node.childNode(0);
                depth++;
            } else {
                // Climbs out of finished subtrees, closing each with tail, until a node has a next
                // sibling or depth is back to zero at the root.
                while (node.nextSibling() == null && depth > 0) {
                    visitor.tail(node, depth);
                    node = node.parent();
                    depth--;
                }
                visitor.tail(node, depth);
                // Stops after the root's tail, so the root's own siblings are never visited.
                if (node == root)
                    break;
                node = node.nextSibling();
            }
        }
    }
}
