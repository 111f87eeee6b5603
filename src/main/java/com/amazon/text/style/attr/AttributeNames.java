/*
 * Holds string constants used as attribute names; the private constructor keeps the class from
 * being instantiated.
 */
package com.amazon.text.style.attr;

/**
 *
 * Collection of commonly used constants for attribute names
 *
 */
public final class AttributeNames {

	public static final String LINE_NUMBER_INFO = "lineNumberInfo";
	public static final String HTML_INFO = "htmlInfo";
	public static final String HTML_NAME = "htmlName";

	public static final String SRC_ID = "srcId";
	public static final String AMZN_SRC_ID = "amzn-src-id";

	private AttributeNames() {
	}
}
