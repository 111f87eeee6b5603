package com.amazon.kaf.kfx;

/**
 * A ContentNode is a container element or text extent within a text block. 
 */
public interface ContentNode {
	
    /**
     * Get the text block type/purpose.
     * @return
     */
    StyleEnums.TextBlockKind getTextKind();
	
    /**
     * The parent content container
     * @return
     */
    ContentNode getParent();

	/**
	 * The ContentNode as an EncodedContentNode.
	 * @return
	 */
	EncodedContentNode getEncoded();
	
	/**
	 * The ContentNode as an LeafNode.
	 * @return
	 */
	LeafNode getLeaf();
	
	/**
	 * Dispose of any document related resources.
	 */
	void dispose();

}
