package com.amazon.content.node;

/**
 * Inline node whose content is a single run of text.
 */
public interface TextNode2 extends Node2 {

    /**
     * Get the text of this node.
     */
    public String getText();
}
