package com.amazon.q.b.attributes;

/**
 * Describes guide item elements.
 */
public enum GuideField
{
	/**
	 * Represents the type attribute.
	 */
	TYPE,
	
	/**
	 * Represents the title attribute.
	 */
	TITLE;
	
}
