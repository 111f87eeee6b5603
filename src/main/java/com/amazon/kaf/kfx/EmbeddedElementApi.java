package com.amazon.kaf.kfx;

/**
 * A ParagraphElementApi that is a leaf.
 */
public interface EmbeddedElementApi extends ParagraphElementApi {

}
