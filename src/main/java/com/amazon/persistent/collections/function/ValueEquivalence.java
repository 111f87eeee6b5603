package com.amazon.persistent.collections.function;

/** Tells whether two values count as equal. */
public interface ValueEquivalence<A, B> {

    /**
     * Used by equalsMap; the maps' default is Objects.equals, so null counts as equal to null.
     */
    boolean equivalent(A a, B b);
}
