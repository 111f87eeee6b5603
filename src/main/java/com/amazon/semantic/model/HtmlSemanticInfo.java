package com.amazon.semantic.model;

import com.amazon.ab.semantic.BookFormat;
import com.amazon.semantic.constants.EpubConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper class to help in creating object of {@link SemanticInfoBase} specific to html.
 */
public class HtmlSemanticInfo extends SemanticInfoBase {

	/**
	 * Keyed by representation; only the "epub" key is ever written.
	 */
	private Map< String, String > values = new HashMap<>();

	/**
	 * @param dir input or output
	 */
	public HtmlSemanticInfo(  Direction dir ) {
		super( dir );
	}

	/**
	 * Overridden setter.
	 * 
	 * @see SemanticInfoBase#setSemanticType(SemanticType)
	 */
	@Override
	public void setSemanticType( SemanticType semanticType ) {
		super.setSemanticType( semanticType );
	}

	/**
	 * Return the value based on the book format
	 * 
	 * @param bookFormat
	 * @return value
	 */
	public String getValue( BookFormat bookFormat ) {
		// Only EPUB is supported; every other format returns null.
		if ( bookFormat == BookFormat.EPUB ) {
			return values.get( EpubConstants.EPUB_TYPE_VALUE );
		}
		return null;
	}

	/**
	 * Setter method.
	 * 
	 * @param value
	 */
	public void setValue( String value ) {
		// Overwrites any earlier value, so the holder keeps one EPUB value.
		values.put( EpubConstants.EPUB_TYPE_VALUE, value );
	}

	@Override
	public String toString() {
		return "SemanticInfo{" + "semanticValues=" + values + '}';
	}

}
