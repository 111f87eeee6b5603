package com.amazon.kaf.kfx;

/**
 * An offset with a kind, a value and a span.
 */
public interface OffsetType {

	/**
	 * Tells which kind of offset this is, and so how to read its value and span.
	 */
	StyleEnums.ValueKind getType();

	default StyleEnums.ValueKind getKind() { return getType(); }

	long getOffset();

	default long getValue() { return getOffset(); }

	Point getPoint();

	default Point getSpan() { return getPoint(); }

	void dispose();

}
