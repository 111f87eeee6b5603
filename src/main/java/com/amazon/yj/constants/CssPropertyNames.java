/*
 * CSS property names in their hyphenated CSS spelling, kept as string constants.
 */
package com.amazon.yj.constants;

/**
 * Shared CSS property name constants.
 */
public class CssPropertyNames {
    public static final String TEXT_ALIGN = "text-align";
    public static final String POSITION = "position";
    public static final String WIDTH = "width";
    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    public static final String TOP = "top";
    public static final String BOTTOM = "bottom";
    public static final String MARGIN_LEFT = "margin-left";
    public static final String MARGIN_RIGHT = "margin-right";
    public static final String FLOAT = "float";
    public static final String MARGIN_TOP = "margin-top";
    public static final String MARGIN_BOTTOM = "margin-bottom";
    /**
     * This is the one name here written with an underscore rather than a hyphen.
     */
    public static final String BASELINE_STYLE = "baseline_style";
    public static final String HEIGHT = "height";
}
