package com.amazon.yj.layout.range;

/**
 * An offset into a text paired with a value: the length of the text from that offset, or the id
 * of the source the text there came from. getStart and getEnd read the same two numbers.
 */
public class OffsetRange {
    private int offset;
    private int value;

    public OffsetRange(int aOffset, int aValue) {
        offset = aOffset;
        value = aValue;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Changes the offset alone; the value is kept.
     */
    public void setOffset(int aOffset) {
        offset = aOffset;
    }

    public int getStart() {
        return offset;
    }

    public int getValue() {
        return value;
    }

    public int getEnd() {
        return value;
    }

    /** Grows the value by the given length, for a range that continues at the same offset. */
    public void extend(int aLength) {
        // Only the value grows: offset 10, value 4, extend(3) gives value 7 and leaves the offset
        // at 10.
        value += aLength;
    }
}
