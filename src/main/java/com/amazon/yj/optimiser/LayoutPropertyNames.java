/*
 * Holds layout property names as public string constants; each value is its constant's name in
 * lowercase with underscores, so MARGIN_TOP is "margin_top".
 */
package com.amazon.yj.optimiser;

/**
 * A collection of string constants that represent the layout properties names.
 *
 */
public class LayoutPropertyNames {

    public static final String MARGIN_TOP = "margin_top";

    public static final String MARGIN_BOTTOM = "margin_bottom";

    public static final String POSITION = "position";

    public static final String FLOAT = "float";
    
    /**
     * Border weight and border style each have a plain name plus top and bottom variants, formed
     * by appending _top or _bottom to the base name.
     */
    public static final String BORDER_WEIGHT = "border_weight";

    public static final String BORDER_WEIGHT_TOP = "border_weight_top";

    public static final String BORDER_WEIGHT_BOTTOM = "border_weight_bottom";
    
    public static final String BORDER_STYLE = "border_style";

    public static final String BORDER_STYLE_TOP = "border_style_top";

    public static final String BORDER_STYLE_BOTTOM = "border_style_bottom";
    
    /**
     * Padding follows the same base, top and bottom pattern as the border names.
     */
    public static final String PADDING = "padding";
    
    public static final String PADDING_TOP = "padding_top";
    
    public static final String PADDING_BOTTOM = "padding_bottom";
    
    public static final String HEIGHT = "height";

    /**
     * The minimum form puts min_ before the base name rather than after it.
     */
    public static final String MIN_HEIGHT = "min_height";

    public static final String CLIP = "clip";
}
