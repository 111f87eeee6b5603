package com.amazon.yj.style.util;

import com.amazon.document.model.enums.PropertyKey;

import org.apache.commons.lang.StringUtils;

/**
 * Only text, border, and link color keys can pass. Every other key is rejected whatever its color.
 */
public class ColorUtils {

    /**
     * Returns whether the color value is a dark one.
     * 
     * @param colorValue is long representing the color. Its ARGB may contain
     *                   transparency factor and at any rate, it is of the form
     *                   {@link 0x99XXXXXX}
     * @return if all three component of the color we are considering are at most
     *         30 i.e. 0x1e Hex.
     */
    private static boolean isDarkColor(Long colorValue) {
        // A channel counts as dark at 30 (0x1e) or below. For example, 0xFF1E1E1E is dark, but
        // 0xFF1F0000 is not, because its red channel is 31.
        final int rgbLimit = 30;
        final int rgbHexLength = 6;

        boolean isDark = true;
        // Long.toHexString gives unsigned hex without leading zeros, so the string is cut or
        // padded to 6 characters.
        String colorValueStr = Long.toHexString(colorValue.longValue());
        if (colorValueStr.length() > rgbHexLength) {
            // Only the last six hex digits (RGB) are kept, so alpha and any higher bits are
            // dropped. For example, ff102030 becomes 102030.
            colorValueStr = colorValueStr.substring(colorValueStr.length() - rgbHexLength);
        } else if (colorValueStr.length() < rgbHexLength) {
            // Short values are padded with zeros, so 0x1e becomes 00001e and is read as red 0,
            // green 0, blue 30.
            colorValueStr = StringUtils.leftPad(colorValueStr, rgbHexLength, '0');
        }

        // The channels are checked as red, green, then blue, and checking stops at the first
        // channel above the limit.
        int intValue = Integer.parseInt(colorValueStr.substring(0, 2), 16);
        if (intValue > rgbLimit) {
            isDark = false;
        } else {
            intValue = Integer.parseInt(colorValueStr.substring(2, 4), 16);
            if (intValue > rgbLimit) {
                isDark = false;
            } else {
                intValue = Integer.parseInt(colorValueStr.substring(4, 6), 16);
                if (intValue > rgbLimit) {
                    isDark = false;
                }
            }
        }

        return isDark;
    }

    /**
     * Returns whether the color value is allowed for the given property key
     * 
     * @param colorValue is long representing the color. Its ARGB may contain
     *                   transparency factor and at any rate, it is of the form
     *                   {@link 0x99XXXXXX}
     * @param key        is the style attribute for whose value we are interested in
     * @return if the color is dark or not.
     */
    public static boolean isColorAllowed(Long colorValue, PropertyKey key) {
        // A null colorValue only throws for these keys, because the other keys return before it is
        // read.
        if (key == PropertyKey.TEXT_COLOR || isBorderColorProperty(key) || isLinkStyleProperty(key)) {
            return isDarkColor(colorValue);
        }

        return false;
    }

    /**
     * Checks if the input propertyKey can contain a color value for border property
     * 
     * @param key is the property we would like to test
     * @return a boolean: True if the property can be hold a color value for border
     */
    public static boolean isBorderColorProperty(PropertyKey key) {
        return key == PropertyKey.BORDER_COLOR_BOTTOM || key == PropertyKey.BORDER_COLOR_TOP
                || key == PropertyKey.BORDER_COLOR_LEFT || key == PropertyKey.BORDER_COLOR_RIGHT;
    }

    /**
     * Returns whether the propertyKey is a link style property
     * 
     * @param key is the property we would like to test
     * @return a boolean: True if the propertyKey is a link style property
     */
    public static boolean isLinkStyleProperty(PropertyKey key) {
        return PropertyKey.LINK_UNVISITED_STYLE == key || PropertyKey.LINK_VISITED_STYLE == key;
    }
}
