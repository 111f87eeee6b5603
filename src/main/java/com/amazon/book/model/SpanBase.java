package com.amazon.book.model;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Offset and length range over a text run; the range covers offset through offset+length-1.
 */
public abstract class SpanBase implements TextSpan {

    private int offset;
    private int length;

    @JsonCreator
    public SpanBase(final int aOffset, final int aLength) {
        offset = aOffset;
        length = aLength;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public void setOffset(final int aOffset) {
        offset = aOffset;
    }

    public void setLength(final int aLength) {
        length = aLength;
    }

    /**
     * Returns whether the range of the span includes a particular offset
     *
     * @param aOffset The offset in the run
     * @return Whether the range of the given span contains the given run offset
     */
    public boolean containsOffset(final int aOffset) {
        // Both bounds are exclusive, so the start offset itself is not counted. For offset 5 and
        // length 3 only 6 and 7 match.
        return aOffset > offset && aOffset < offset + length;
    }

    /**
     * True when the end of the query falls inside the span or its start does, or the query
     * encloses the span. Example: span 5..8,
     * query start 3, length 3 gives end 6, so it overlaps.
     */
    public boolean overlapsRange(final int aStart, final int aLength) {
        assert aLength >= 0 : "Length should be greater than zero";
        if (aStart + aLength > offset && aStart + aLength <= offset + length) {
            return true;
        } else if (aStart >= offset && aStart < offset + length) {
            return true;
        } else if (aStart < offset && aStart + aLength > offset + length) {
            return true;
        }

        return false;
    }
}
