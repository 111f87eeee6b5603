/*
 * Holds shared string constants for HTML tag names, attribute names, CSS property names and
 * values, separators, and the key and text of an unsupported nested child message. StyleUtils
 * builds style attributes from COLON and SEMICOLON and looks them up with ATTR_STYLE, so changing
 * those separators changes the format of every style it rewrites. Tag and attribute names are
 * lowercase, matching how jsoup normalizes parsed names by default. The class has a private
 * constructor and only static fields, so it is never instantiated.
 */
package com.amazon.html.cleaner.util;

public final class HtmlConstants {
    public static final String COLON = ":";
    public static final String SEMICOLON = ";";
    public static final String SPACE = " ";
    public static final String TAB = "\t";
    /**
     * Typed as CharSequence rather than String, so it fits String.contains and String.replace but
     * not a parameter that requires a String.
     */
    public static final CharSequence SLASH = "/";
    public static final String PERCENT = "%";

    public static final String TAG_SPAN = "span";
    public static final String TAG_P = "p";
    public static final String TAG_DIV = "div";
    public static final String TAG_IMG = "img";
    public static final String TAG_A = "a";
    public static final String TAG_TABLE = "table";
    public static final String TAG_FORM = "form";
    public static final String TAG_THEAD = "thead";
    public static final String TAG_TBODY = "tbody";
    public static final String TAG_TFOOT = "tfoot";
    public static final String TAG_TR = "tr";
    public static final String TAG_TD = "td";
    public static final String TAG_LI = "li";
    public static final String TAG_OL = "ol";
    public static final String TAG_UL = "ul";

    public static final String ATTR_HREF = "href";
    public static final String ATTR_STYLE = "style";

    public static final String CLASS_DROPCAP = "dropcap";

    public static final String CSS_FONT_STYLE = "font-style";
    public static final String CSS_FONT_WEIGHT = "font-weight";
    public static final String CSS_BORDER_STYLE = "border-style";
    public static final String CSS_BORDER_TOP_STYLE = "border-top-style";
    public static final String CSS_BORDER_RIGHT_STYLE = "border-right-style";
    public static final String CSS_BORDER_BOTTOM_STYLE = "border-bottom-style";
    public static final String CSS_BORDER_LEFT_STYLE = "border-left-style";
    public static final String CSS_LIST_STYLE_TYPE = "list-style-type";
    public static final String CSS_FLOAT = "float";
    public static final String CSS_CLEAR = "clear";
    public static final String CSS_TEXT_DECORATION = "text-decoration";
    public static final String CSS_DISPLAY = "display";
    public static final String CSS_COLOR = "color";

    public static final String VALUE_ITALIC = "italic";
    public static final String VALUE_UNDERLINE = "underline";

    /**
     * Key and message are meant to be used together when a source file contains a table, list or
     * form in an unsupported nesting.
     */
    public static final String UNSUPPORTED_NESTED_CHILD_KEY = "UnsupportedNestedChild";
    public static final String UNSUPPORTED_NESTED_CHILD_MESSAGE = "Source file have table/list/form, which is not supported";

    private HtmlConstants() {

    }
}
