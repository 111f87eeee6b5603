package com.amazon.kaf.kfx;

/**
 * An EncodedContentNode maps text extents to a native string storage.
 * 
 */
public interface EncodedContentNode extends ContentNode {

	String getEncodedText();
	
	StyleEnums.EncodingType getEncoding();

	/**
	 * Offset and length give the extent inside the native string storage.
	 */
	long getOffset();
	
	long getLength();

}
