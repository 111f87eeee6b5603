package com.amazon.q.b.attributes;

/**
 * Metadata item formats.
 */
public enum MetadataFormat 
{
	/**
	 * Dublin Core Metadata Element Set format.
	 */
	DC_MES_FORMAT,
	
	/**
	 * x-metadata format.
	 */
	X_FORMAT,	
	
	/**
	 * HTML meta format.
	 */
	HTML_FORMAT,
	
	/**
	 * DCTerms format.
	 */
	DC_TERMS_FORMAT
}
