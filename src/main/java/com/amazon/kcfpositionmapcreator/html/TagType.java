package com.amazon.kcfpositionmapcreator.html;

/**
 * The enum type of tag.
 * 
 */
public enum TagType {
	/**
	 * This is a start tag.
	 * E.g. <p>
	 */
	START,
	
	/**
	 * This is a close tag
	 * E.g. </p>
	 */
	CLOSE,
	
	/**
	 * This is a self closing tag.
	 * E.g. <p/>
	 */
	SELF_CLOSE;
}
