package com.lockfree.queue;

/** Something that advances a {@link Sequence}. */
public interface SequenceProvider {

    Sequence getSequence();
}
