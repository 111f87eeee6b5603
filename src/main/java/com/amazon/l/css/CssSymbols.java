/*
 * Holds the punctuation and keyword strings used when CSS text is matched or assembled, so all
 * code compares and appends the same constants.
 */
package com.amazon.l.css;

public class CssSymbols {
    public static final String COMMA = ",";
    public static final String SPACE = " ";
    public static final String DOT = ".";
    public static final String HASH = "#";
    public static final String ASTERISK = "*";
    public static final String AT = "@";
    public static final String COLON = ":";
    public static final String SEMICOLON = ";";
    public static final String NEWLINE = "\n";
    public static final String OPEN_BRACE = "{";
    public static final String CLOSE_BRACE = "}";
    public static final String OPEN_PAREN = "(";
    public static final String CLOSE_PAREN = ")";
    /**
     * These keywords are bare words, without the at sign or parentheses, which are kept as
     * separate constants.
     */
    public static final String URL_KEYWORD = "url";
    public static final String FONT_FACE_KEYWORD = "font-face";
    public static final String QUOTE = "\"";
}
