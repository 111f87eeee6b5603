package com.amazon.kaf.kfx;

/**
 * An offset with a kind, a value and a span.
 */
public interface OffsetType {

	/**
	 * Tells which kind of offset this is, and so how to read its value and span.
	 */
	StyleEnums.OffsetKind getKind();

	long getValue();

	OffsetSpan getSpan();

}
