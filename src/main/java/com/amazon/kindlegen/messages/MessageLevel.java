package com.amazon.kindlegen.messages;

/**
 * Levels of the MOBI builder's messages, most severe first.
 */
public enum MessageLevel {
    ERROR,
    WARNING,
    INFO;

    /**
     * Whether a message of this level is at least as severe as the given level.
     */
    public boolean isAtLeast(MessageLevel level) {
        // Relies on declaration order, ERROR before WARNING before INFO; reordering the constants
        // changes every comparison.
        return ordinal() <= level.ordinal();
    }
}
