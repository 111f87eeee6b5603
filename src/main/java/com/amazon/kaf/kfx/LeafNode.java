package com.amazon.kaf.kfx;

/**
 * A ContentNode that is a leaf.
 */
public interface LeafNode extends ContentNode {

}
