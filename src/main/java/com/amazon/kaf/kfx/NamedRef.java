package com.amazon.kaf.kfx;

/** <p>
 * A NamedRef refers to an EncodedContentNode by name.
 * </p>
 */
public interface NamedRef {

	/**
	 * True when this reference has the given name.
	 */
	boolean isNamed(final String name);
	
	String getName();
	
	StyleEnums.EncodingType getEncoding();
	
	/**
	 * Offset and length mark the extent inside the node it refers to.
	 */
	long getOffset();
	
	long getLength();

	EncodedContentNode getNode();

}
