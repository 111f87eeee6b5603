package com.amazon.reflow.layout;

import com.amazon.lang.LanguageGroups;

/**
 * The TextDefaults class stores the default text property values
 * and provides per language lineheight values.
 */
public final class TextDefaults {

    /**
     * Holds only static constants and lookups, so the private constructor blocks creating
     * instances.
     */
    private TextDefaults() {
        // This class should not be instantiated
    }

    public static final double DEFAULT_FONT_SIZE = 16.0;
    public static final String DEFAULT_FONT_FAMILY = "$amzn_fixup_default_font$";
    public static final String DEFAULT_FONT_WEIGHT = "normal";
    public static final String DEFAULT_FONT_STYLE = "normal";
    public static final long DEFAULT_TEXT_COLOR = 0XFF000000L;
    public static final long DEFAULT_FILL_COLOR = 0XFFFFFFL;
    public static final String DEFAULT_FIXUP_MODE = "all";

    /**
     * An index into a font size scale, kept separate from DEFAULT_FONT_SIZE; the two values are
     * not derived from each other here.
     */
    public static final int DEFAULT_FONT_SIZE_INDEX = 11;

    // Line heights returned by lineHeightFor
    private static final double LINE_HEIGHT_LATIN = 1.75;
    private static final double LINE_HEIGHT_CJK = 1.2;

    /**
     * Picks between the only two line heights defined here, both in em. A compact document passes
     * "" instead of its language.
     */
    public static double lineHeightFor(String language) {
        return LanguageGroups.isEmptyTagFour(language) ? LINE_HEIGHT_LATIN : LINE_HEIGHT_CJK;
    }
}
