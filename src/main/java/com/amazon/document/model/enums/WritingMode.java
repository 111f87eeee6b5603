/*
 * Lists the text writing directions, each with a lowercase string form.
 */
package com.amazon.document.model.enums;

public enum WritingMode {
    HORIZONTAL_TB("horizontal_tb"),
    VERTICAL_RL("vertical_rl"),
    VERTICAL_LR("vertical_lr");
    
    private final String m_writingModeString;

    private WritingMode(String aWritingModeString) {
        m_writingModeString = aWritingModeString;
    }
    
    public String getWritingModeString() {
        return m_writingModeString;
    }
    
    /**
     * Linear case-insensitive scan, so "VERTICAL_RL" finds VERTICAL_RL; returns null when nothing
     * matches, including for null input.
     */
    public static WritingMode getWritingModeFromString(final String aWritingModeString) {
        for (final WritingMode writingMode : values()) {
            if (writingMode.getWritingModeString().equalsIgnoreCase(aWritingModeString)) {
                return writingMode;
            }
        }
        return null;
    }
}
