/*
 * Lists conversion failure kinds, each paired with a camel-case label returned by getName,
 * distinct from the constant's own name().
 */
package com.amazon.util.exception;

public enum ErrorCode {

	FONT_FIX_ERROR("FontFixError"),
	CONVERSION_ERROR("ConversionError"),
	OOM_IN_FONT_FIX_ERROR("OOMInFontFixError"),
	HTML_NOT_PRESENT_IN_ZIP("HtmlNotPresentInZip"),
	CONVERSION_GENERATED_EMPTY_DOC("ConversionGeneratedEmptyDoc"),
	CONVERSION_NOT_SUPPORTED("ConversionNotSupported");

	private String name;

	ErrorCode(final String name) { this.name = name; }

	public String getName() { return name; }
}
