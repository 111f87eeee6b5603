package com.amazon.kaf.kfx;

/**
 * A ParagraphElementApi that is a leaf.
 */
public interface EmbeddedElementApi extends ParagraphElementApi {

	/** Id of the container embedded at this place in the text. */
	long getEmbeddedId();
}
