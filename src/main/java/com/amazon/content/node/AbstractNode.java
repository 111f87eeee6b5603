/*
 * Stores an integer position for a node, set at construction and changeable later, with no range
 * check.
 */
package com.amazon.content.node;

/**
 * Base implementation of the node interface.
 */
public abstract class AbstractNode implements Node2 {

    private int position;

    public AbstractNode(int pos) {
        position = pos;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public int getPosition() {
        return position;
    }
}
