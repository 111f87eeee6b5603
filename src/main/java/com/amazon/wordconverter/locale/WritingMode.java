/*
 * Enumerates writing directions, each tied to a lowercase hyphenated value that toString returns;
 * getPrimaryWritingMode maps such a value back to its constant.
 */
package com.amazon.wordconverter.locale;

/**
 * Supported WritingMode
 */
public enum WritingMode {
    VERTICAL_LR("vertical-lr"),
    VERTICAL_RL("vertical-rl"),
    HORIZONTAL_LR("horizontal-lr"),
    HORIZONTAL_RL("horizontal-rl");

    private String value;

    WritingMode(String writingModeValue) {
        this.value = writingModeValue;
    }

    @Override
    public String toString() {
        return this.value;
    }

    public static WritingMode getPrimaryWritingMode(String writingModeVal) {
        for (WritingMode writingMode : WritingMode.values()) {
            // Matching is exact and case-sensitive, so "vertical-rl" yields VERTICAL_RL, while
            // "VERTICAL_RL" or null falls through to return null.
            if (writingMode.value.equals(writingModeVal)) {
                return writingMode;
            }
        }
        return null;
    }
}
