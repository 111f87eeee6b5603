/*
 * Declares text access with an encoding, byte and character lengths and a linked text element;
 * each default is an alias that returns its abstract counterpart.
 */
package com.amazon.kaf.kfx;

/** <p>
 * A UnicodeBufferApi refers to an TextElementApi by name.
 * </p>
 */
public interface UnicodeBufferApi {

	/**
	 * isNamed returns whatever append returns for the name.
	 */
	boolean append(final String text);

	default boolean isNamed(final String name) { return append(name); }
	
	String getText();

	default String getName() { return getText(); }
	
	StyleEnums.EncodingType getEncoding();
	
	long getByteLength();

	default long getOffset() { return getByteLength(); }
	
	long getCharLength();

	default long getLength() { return getCharLength(); }

	TextElementApi getTextElement();

	default TextElementApi getNode() { return getTextElement(); }

	void dispose();

}
