/*
 * CSS keyword values stored as strings for comparison and output.
 */
package com.amazon.yj.constants;

/**
 * Shared CSS value name constants.
 */
public class CssValueNames {
    public static final String CENTER = "center";
    public static final String ABSOLUTE = "absolute";
    public static final String AUTO = "auto";
    public static final String NONE = "none";

    public static final String SUPERSCRIPT = "superscript";
    public static final String TEXT_TOP = "text_top";

    /**
     * These hyphenated writing-mode strings match what WritingMode.getCSSPropertyString returns.
     * LayoutConstants keeps the underscore forms.
     */
    public static final String HORIZONTAL_TB = "horizontal-tb";
    public static final String VERTICAL_RL = "vertical-rl";
    public static final String VERTICAL_LR = "vertical-lr";

    public static final String LR_TB = "lr-tb";
    public static final String LR = "lr";

    public static final String BOTTOM_VALUE = "bottom";
}
