/*
 * Immutable pairing of a text group container with the marked flag that NodeStack sets once the
 * entry is marked.
 */
package com.amazon.layout.floating;

import com.amazon.B.d.e.elements.TextGroupContainer;

import annotations.Accessor;

public final class StackEntry {
    private final TextGroupContainer node;
    private final boolean marked;

    public StackEntry(TextGroupContainer node, boolean marked) {
        this.node = node;
        this.marked = marked;
    }

    @Accessor
    public TextGroupContainer getNode() {
        return this.node;
    }

    @Accessor
    public boolean isMarked() {
        return this.marked;
    }
}
