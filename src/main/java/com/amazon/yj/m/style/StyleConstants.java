package com.amazon.yj.m.style;

/**
 * Style related constants
 */
public class StyleConstants {

    /**
     * Style name that stands for no style.
     **/
    public static final String NO_STYLE = "amzn-none";

    /**
     * Integer equivalent of the no-style value.
     **/
    public static final int NO_STYLE_CODE = 9744;

    public static final String DEFAULT_NAME = "default";

    public static final char DOLLAR_CHAR = '$';

}
