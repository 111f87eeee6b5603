/*
 * Holds a start and an end integer, read either from two decimal strings or from the first two
 * entries of a list. Neither constructor checks that start is at most end.
 */
package com.amazon.adapter.common.model;

import java.util.List;

/**
 * Range of integer values.
 */
public class IntRange implements ContentDimension {
    /**
     * Start value
     */
    private int start = -1;

    /**
     * End value
     */
    private int end = -1;

    /**
     * Integer.parseInt throws NumberFormatException for text such as "10px" or a null string.
     */
    public IntRange(String start, String end) {
        this.start = Integer.parseInt(start);
        this.end = Integer.parseInt(end);
    }

    /**
     * The list must have at least two entries; any entries beyond the second are ignored.
     */
    public IntRange(List<Integer> range) {
        this.start = range.get(0);
        this.end = range.get(1);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }


}
