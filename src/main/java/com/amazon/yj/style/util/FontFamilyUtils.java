package com.amazon.yj.style.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class FontFamilyUtils {

    /**
     * Checks whether the value is quoted with the given quote
     * 
     * @param value is the input string and should not be null
     * @param quote denotes the character used both to start and end the string
     */
    static boolean isQuoted(String value, char quote) {

        // Blank and one-character strings are never quoted. Quoting needs a matching character at
        // both ends.
        Validate.notNull(value, "Input string cannot be null");

        boolean quoted = false;
        int length = value.length();

        if (length >= 2) {
            if (value.charAt(0) == quote && value.charAt(length - 1) == quote) {
                quoted = true;
            }
        }

        return quoted;
    }

    /**
     * Strips the starting and ending quotes of the input value
     * 
     * @param value is the input string and should not be null
     * @param quote denotes the character used both to start and end the string
     */
    static String stripQuotes(String value, char quote) {
        Validate.notNull(value, "Input string cannot be null");

        if (isQuoted(value, quote)) {
            int length = value.length();
            // A bare pair of quotes becomes the empty string.
            if (length == 2) {
                value = StringUtils.EMPTY;
            } else {
                value = value.substring(1, length - 1);
            }
        }

        return value;
    }

    /**
     * Normalizes a font family string by trimming spaces, converting to lowercase
     * and removing the quotes if any. No other transformation, like replacing
     * spaces with hyphens or otherwise, is performed.
     * 
     * @param value is the font family to process
     * @return the normalized string
     */
    static String normalizeFontFamily(String value) {
        Validate.notNull(value, "Input font family cannot be null");

        // The string is trimmed before the quote check, so quotes with spaces outside them are
        // still found. Spaces inside the quotes are kept.
        value = value.trim().toLowerCase();

        // Only one layer of one kind of quote is removed. For example, "'a'" becomes 'a'.
        if (isQuoted(value, '\'')) {
            value = stripQuotes(value, '\'');
        } else if (isQuoted(value, '"')) {
            value = stripQuotes(value, '"');
        }

        return value;
    }

    /**
     * Splits the fontfamily value at the commas, and returns the list of font
     * families
     * 
     * @param value is the font family value to process
     * @return a list of processed font families in the order they appear in the
     *         value
     */
    public static List<String> parseFontFamilies(String value) {
        Validate.notNull(value, "Input font family cannot be null");

        // The split ignores quotes, so a family name containing a comma is split in two. Trailing
        // empty pieces are dropped by String.split.
        String[] fontFamilies = value.split(",");
        List<String> list = new ArrayList<String>();

        for (String fontFamily : fontFamilies) {
            fontFamily = normalizeFontFamily(fontFamily);
            // Blank entries are skipped. For example, " Arial, ,'Times' " gives [arial, times].
            if (StringUtils.isNotBlank(fontFamily)) {
                list.add(fontFamily);
            }
        }

        return list;
    }

    /**
     * Joins the list of font families using a comma
     * 
     * @param families is a list of font families
     * @return the comma separated list of font families
     */
    public static String joinFontFamilies(List<String> families) {
        Validate.notNull(families, "Input font family list cannot be null");
        // An empty list is rejected because the trailing-comma removal below needs at least one
        // appended comma.
        Validate.notEmpty(families, "Input font family list cannot be empty");

        StringBuilder builder = new StringBuilder();
        for (String family : families) {
            builder.append(family);
            builder.append(",");
        }

        // The families are not re-quoted, so parseFontFamilies followed by joinFontFamilies can
        // lose quoting.
        builder.deleteCharAt(builder.length() - 1); // Remove last comma
        return builder.toString();
    }
}
