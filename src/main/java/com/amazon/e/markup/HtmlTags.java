/*
 * Shared HTML element and attribute names plus one inline CSS declaration, which the converters
 * use when editing the jsoup output.
 */
package com.amazon.e.markup;

public final class HtmlTags {
    
    public static final String SPAN = "span";
    public static final String STYLE = "style";
    public static final String RUBY = "ruby";
    public static final String FONT_FAMILY = "font-family";
    public static final String COMBINE_HORIZONTAL_STYLE = "-webkit-text-combine:horizontal;";
    
}
