package com.amazon.q.b.attributes;

/**
 * Defines constants used to identify an EPUB cover.
 */
public class CoverConstants 
{
	/**
	 * Separator character.
	 */
	public final static String SEPARATOR = ":";
	
	/**
	 * Marks an embedded cover.
	 */
	public final static String EMBEDDED_COVER = "EmbeddedCover";
	
	/**
	 * Default cover media type.
	 */
	public final static String DEFAULT_COVER_MEDIA_TYPE = "image/default";
	
	/**
	 * Cover image id.
	 */
	public final static String COVER_IMAGE_ID = "cover-image";
	
}
