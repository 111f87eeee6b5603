/*
 * Mutable holder for two Container2 references, both null until set. Each setter replaces only its
 * own slot, and the getters return the current values, so callers can fill the pair in either
 * order.
 */
package com.amazon.adapter.common.model;

import com.amazon.B.d.e.elements.Container2;

/**
 * Holds a pair of container elements.
 */
public class PositionPair {
    private Container2 first;
    private Container2 second = null;

    public PositionPair() {
        this.first = null;
    }

    public void setSecond(Container2 second) {
        this.second = second;
    }

    public void setFirst(Container2 first) {
        this.first = first;
    }

    public Container2 getSecond() {
        return second;
    }

    public Container2 getFirst() {
        return first;
    }
}
