package com.amazon.q.b.attributes;

/**
 * Describes manifest item elements.
 */
public enum ManifestItemField
{	
	/**
	 * Represents the id attribute.
	 */
	ID, 
	
	/**
	 * Represents the media-type attribute.
	 */
	MEDIA_TYPE,
	
	/**
	 * Represents the properties attribute.
	 */
	PROPERTIES,
	
	/**
	 * Represents the href attribute.
	 */
	HREF,
	
	/**
	 * Represents the absolute path.
	 */
	ABSOLUTE_PATH;	
}
