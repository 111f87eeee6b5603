package com.amazon.document.model.enums;

/**
 * Defines the style of font being used.
 * This helps point to the right typeface format during layout and reflow.
 */
public enum FontStyle
{
    /**
     * NORMAL italics is rendered normally (not in italics).
     */
    NORMAL,
    /**
     * ITALIC is rendered right italics.
     */
    ITALIC,
    /**
     * OBLIQUE is algorithmically slanted version of the normal font
     * if no separate oblique font is available, then use italic (if available).
     */
    OBLIQUE;
}
