/*
 * Finds a styled node's neighbors once, at construction, and keeps them in fields. The raw parent,
 * first child and adjacent siblings come straight from the node. The filtered neighbors come from
 * findSibling, which walks a sibling chain and counts only qualifying nodes up to a requested
 * zero-based match. Only getChildNode walks the children again on each call.
 */
package com.amazon.adapter.feature;

import com.amazon.adapter.html.style.StyledNode;

import java.util.UUID;

import org.w3c.dom.Node;

/**
 * Computes neighbors of a html node.
 */
public class NodeNeighborhood {

    private final StyledNode node;

    /**
     * Set at construction from the amzn-src-id attribute or a random UUID, and replaceable through
     * setSrcId.
     */
    private String srcId;
    private StyledNode nextSiblingNode;
    private StyledNode firstChildNode;
    private StyledNode previousSiblingNode;
    private StyledNode parentNode;

    private StyledNode nextSibling;
    private StyledNode previousSibling;
    private StyledNode nextTextSibling;
    private StyledNode previousTextSibling;
    private StyledNode firstChildElement;

    private int nextSiblingIndex = 0;
    private int previousSiblingIndex = 0;

    private int nextTextIndex = 0;
    private int previousTextIndex = 0;

    public NodeNeighborhood(StyledNode node) {
        this.node = node;
        this.srcId = generateSrcId();
        computeNeighbors();
    }

    public void computeNeighbors() {

        // A null node leaves every neighbor null and every index 0, which is what
        // NeighborFeatureExtractor meets for a missing neighbor.
        if (node == null) {
            return;
        }

        this.parentNode = node.parent();
        this.firstChildNode = node.firstChild();
        this.previousSiblingNode = node.previousSibling();
        this.nextSiblingNode = node.nextSibling();

        NodeLink nextNodeSibling = findSibling(node, true, Node.ELEMENT_NODE, false, 0);
        this.nextSibling = nextNodeSibling.getTarget();
        this.nextSiblingIndex = nextNodeSibling.getIndex();

        NodeLink previousNodeSibling = findSibling(node, false, Node.ELEMENT_NODE, false, 0);
        this.previousSibling = previousNodeSibling.getTarget();
        this.previousSiblingIndex = previousNodeSibling.getIndex();

        NodeLink nextTextNodeSibling = findSibling(node, true, Node.TEXT_NODE, false, 0);
        this.nextTextSibling = nextTextNodeSibling.getTarget();
        this.nextTextIndex = nextTextNodeSibling.getIndex();

        NodeLink previousTextNodeSibling = findSibling(node, false, Node.TEXT_NODE, false, 0);
        this.previousTextSibling = previousTextNodeSibling.getTarget();
        this.previousTextIndex = previousTextNodeSibling.getIndex();

        // With firstChild true, findSibling tests the first child itself before walking forward;
        // with no children the walk never starts and the result is null.
        this.firstChildElement = findSibling(node.firstChild(), true, Node.ELEMENT_NODE, true, 0).getTarget();

    }

    /**
     * Walks the children on every call; index 1 gives the second qualifying element child, and the
     * result is null when there are fewer.
     */
    public StyledNode getChildNode(int index) {
        return findSibling(node.firstChild(), true, Node.ELEMENT_NODE, true, index).getTarget();
    }

    public StyledNode getFirstChild() {
        return this.firstChildNode;
    }

    public StyledNode getFirstChildElement() {
        return this.firstChildElement;
    }

    public StyledNode getNextSibling() {
        return this.nextSibling;
    }

    public int getNextSiblingIndex() {
        return nextSiblingIndex;
    }

    public StyledNode getNextSiblingNode() {
        return this.nextSiblingNode;
    }

    public StyledNode getNextTextSibling() {
        return this.nextTextSibling;
    }

    public int getNextTextIndex() {
        return nextTextIndex;
    }

    public StyledNode getParent() {
        return this.parentNode;
    }

    public StyledNode getPreviousSiblingElement() {
        return this.previousSibling;
    }

    public int getPreviousSiblingIndex() {
        return previousSiblingIndex;
    }

    public StyledNode getPreviousSibling() {
        return this.previousSibling;
    }

    public StyledNode getPreviousSiblingNode() {
        return this.previousSiblingNode;
    }

    public StyledNode getPreviousTextSibling() {
        return this.previousTextSibling;
    }

    public int getPreviousTextIndex() {
        return previousTextIndex;
    }

    public StyledNode getCurrentNode() {
        return this.node;
    }

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    private String generateSrcId() {
        // When the attribute map exists but lacks amzn-src-id, Map.get yields null and no UUID is
        // made.
        if (this.node != null && this.node.getAttributes() != null) {
            return this.node.getAttributes().get("amzn-src-id");
        }
        return UUID.randomUUID().toString();
    }

    /**
     * Returns a NodeLink with the start node, the direction, the number of nodes stepped past and
     * the match, which is null when nothing qualifies at the index.
     */
    public static NodeLink findSibling(StyledNode currentNode, boolean next, short nodeType, boolean firstChild,
            int index) {

        StyledNode returnNode = null;
        int gap = 0;
        int sibIndex = -1;
        StyledNode nextSibling;

        // Outside firstChild mode the walk starts at the neighbor in the chosen direction, so
        // currentNode itself is never counted.
        if (firstChild) {
            nextSibling = currentNode;
        } else if (next) {
            nextSibling = currentNode.nextSibling();
        } else {
            nextSibling = currentNode.previousSibling();
        }
        while (nextSibling != null) {

            // Text nodes always qualify; elements qualify only if they have an attribute map
            // without amzn-marker.
            if (nextSibling.getNode().getNodeType() == nodeType
                    && ((nodeType == Node.ELEMENT_NODE && nextSibling.getAttributes() != null
                            && !nextSibling.getAttributes().containsKey("amzn-marker"))
                            || nodeType == Node.TEXT_NODE)) {

                // Example, walking forward from a first child over text, a marker div, p and span
                // with index 1: text and div are skipped, p is match 0 and span match 1, so span
                // is returned with gap 3.
                sibIndex++;
                if (sibIndex == index) {
                    returnNode = nextSibling;
                    break;
                }
            }

            if (next) {
                nextSibling = nextSibling.nextSibling();
            } else {
                nextSibling = nextSibling.previousSibling();
            }

            gap++;
        }
        return new NodeLink(currentNode, next, gap, returnNode);
    }
}
