/*
 * Keeps a stack of text group containers in which every entry carries a marked flag. Pushing marks
 * the current top before adding the new node unmarked, so after any sequence of calls every entry
 * below the top is marked. Because StackEntry is immutable, marking is done by popping the top and
 * pushing a marked copy.
 */
package com.amazon.layout.floating;

import com.amazon.B.d.e.elements.TextGroupContainer;

import java.util.Stack;

public class NodeStack {
    private final Stack<StackEntry> entries = new Stack<StackEntry>();

    // Pushing onto an unmarked top marks that entry first.
    public void push(TextGroupContainer node) {
        if (hasEntries() && !isTopMarked())
            markTop();
        pushEntry(node, false);
    }

    private void pushEntry(TextGroupContainer node, boolean marked) {
        if (this.entries != null) {
            StackEntry entry = new StackEntry(node, marked);
            this.entries.push(entry);
        }
    }

    /**
     * Returns null on an empty stack instead of throwing.
     */
    public TextGroupContainer pop() {
        TextGroupContainer node = null;
        if (hasEntries()) {
            StackEntry entry = this.entries.pop();
            node = entry.getNode();
        }
        return node;
    }

    public boolean hasEntries() {
        return (this.entries != null && !this.entries.isEmpty());
    }

    public void markTop() {
        if (hasEntries()) {
            TextGroupContainer node = pop();
            pushEntry(node, true);
        }
    }

    /**
     * Returns null when empty, like pop.
     */
    public TextGroupContainer peek() {
        TextGroupContainer node = null;
        if (hasEntries()) {
            StackEntry entry = this.entries.peek();
            node = entry.getNode();
        }
        return node;
    }

    public boolean isTopMarked() {
        if (!hasEntries())
            return false;
        StackEntry entry = this.entries.peek();
        return entry.isMarked();
    }
}
