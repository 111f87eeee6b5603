package com.amazon.q.b.attributes;

/**
 * Describes spine item elements.
 */
public enum SpineItemField 
{
	/**
	 * Represents the idref attribute.
	 */
	IDREF, 
	
	/**
	 * Represents the media-type attribute.
	 */
	MEDIA_TYPE, 
	
	/**
	 * Represents the properties attribute.
	 */
	PROPERTIES,
	
	/**
	 * Represents the linear attribute.
	 */
	LINEAR;	
}
