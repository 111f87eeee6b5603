/*
 * Holds a name and a value. Two dimensions are equal only when both strings are equal, and equal
 * dimensions hash alike.
 */
package com.amazon.coral.metrics.wrapper;

/** One name and value that a dimensioned measure is broken down by. */
public final class Dimension {
    public final String name;
    public final String value;

    public Dimension(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        // A null name or value throws NullPointerException here and in hashCode.
        return o instanceof Dimension && name.equals(((Dimension) o).name) && value.equals(((Dimension) o).value);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + value.hashCode();
    }

    @Override
    public String toString() {
        return name + "|" + value;
    }
}
