/*
 * Holds string names of style properties, plus a few character and integer constants, as shared
 * fixed values for code that reads or writes styles.
 */
package com.amazon.yj.style;

public class StyleKeys
{
    public static final String MARGIN_TOP = "margin_top";
    public static final String MARGIN_BOTTOM = "margin_bottom";
    public static final String PADDING_TOP = "padding_top";
    public static final String PADDING_BOTTOM = "padding_bottom";
    public static final String YJ_BREAK_BEFORE = "yj_break_before";
    
    public static final String TOP = "top";
    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    public static final String BOTTOM = "bottom";
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
    public static final String MIN_WIDTH = "min_width";
    public static final String MAX_WIDTH = "max_width";
    public static final String MIN_HEIGHT = "min_height";
    public static final String MAX_HEIGHT = "max_height";
    public static final String BORDER_WEIGHT_TOP = "border_weight_top";
    public static final String BORDER_WEIGHT_BOTTOM = "border_weight_bottom";
    public static final String POSITION = "position";
    public static final String BORDER_OPACITY_TOP = "border_opacity_top";
    public static final String BORDER_OPACITY_BOTTOM = "border_opacity_bottom";
    public static final String BORDER_COLOR_TOP = "border_color_top";
    public static final String BORDER_COLOR_BOTTOM = "border_color_bottom";
    public static final String BORDER_STYLE_TOP = "border_style_top";
    public static final String BORDER_STYLE_BOTTOM = "border_style_bottom";
    
    /**
     * Character codes 10 and 32 are the line feed and space characters.
     */
    public static final char NEWLINE = 10;
    public static final char SPACE = 32;
    /**
     * UNSET uses -1 as a marker, and ZERO gives the plain value 0 a name.
     */
    public static final int UNSET = -1;
    public static final int ZERO = 0;
}
