package com.lockfree.queue;

/** A counter that one thread advances and others read. */
public interface Sequence {

    long get();
}
