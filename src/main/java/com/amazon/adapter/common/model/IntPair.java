/*
 * Immutable pair of two ints; the constructor's first argument is what getFirst returns and the
 * second is what getSecond returns.
 */
package com.amazon.adapter.common.model;

/**
 * Pair of int values.
 */
public class IntPair {
    private final int first;
    private final int second;

    public IntPair(int first, int second) {
        this.second = second;
        this.first = first;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}
