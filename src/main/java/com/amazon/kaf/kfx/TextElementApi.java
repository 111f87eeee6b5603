package com.amazon.kaf.kfx;

/**
 * An TextElementApi maps text extents to a native string storage.
 * 
 */
public interface TextElementApi extends ParagraphElementApi {

	String getText();

	default String getEncodedText() { return getText(); }
	
	StyleEnums.EncodingType getEncoding();

	/**
	 * Offset and length give the extent inside the native string storage.
	 */
	long getByteLength();

	/**
	 * getOffset returns getByteLength(), and getLength returns getCharLength().
	 */
	default long getOffset() { return getByteLength(); }
	
	long getCharLength();

	default long getLength() { return getCharLength(); }

}
