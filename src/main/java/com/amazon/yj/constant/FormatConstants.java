/*
 * Shared formatting values: a default scale, level and index numbers, the property keys that count
 * as font styling, alignment names, a numbering separator, and the names and glyphs for list
 * numbering and bullets.
 */
package com.amazon.yj.constant;

import com.amazon.document.model.enums.PropertyKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FormatConstants {
    public static final double DEFAULT_SCALE = 1.0;
    public static final String NONE = "none";

    /**
     * The three levels are 1, 2 and 3, so the first level is 1 and not 0.
     */
    public static final int FIRST_LEVEL = 1;
    public static final int SECOND_LEVEL = 2;
    public static final int THIRD_LEVEL = 3;

    /**
     * Counting of indexes begins at 1, the same as for levels.
     */
    public static final int FIRST_INDEX = 1;
    public static final int ALPHABET_SIZE = 26;

    /**
     * Wrapped as unmodifiable, so a call to add or remove throws UnsupportedOperationException and
     * the five keys stay fixed.
     */
    public static final Set<PropertyKey> FONT_STYLE_KEYS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(
                    PropertyKey.FONT_SIZE,
                    PropertyKey.FONT_FAMILY,
                    PropertyKey.FONT_WEIGHT,
                    PropertyKey.FONT_STYLE,
                    PropertyKey.TEXT_COLOR
            ))
    );

    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_RIGHT = "right";
    public static final String ALIGN_CENTER = "center";

    public static final String NUMBERING_SEPARATOR = ".";

    //------------ List styles constants ---------------//
    //numbering types
    public static final String LIST_ROMAN_UPPER = "roman_upper";
    /**
     * Style names are plain lowercase strings and are matched exactly as written.
     */
    public static final String LIST_ROMAN_LOWER = "roman_lower";
    public static final String LIST_NUMERIC = "numeric";
    public static final String LIST_ALPHA_UPPER = "alpha_upper";
    public static final String LIST_ALPHA_LOWER = "alpha_lower";

    //bullet types
    public static final String BULLET_DISC = "disc";
    /**
     * The bullet names are kept apart from the numbering names above.
     */
    public static final String BULLET_SQUARE = "square";
    public static final String BULLET_CIRCLE = "circle";

    //bullet unicodes
    public static final String BULLET_GLYPH_DISC = "\u2022";
    /**
     * Each bullet glyph is written as a Unicode escape and pairs with the bullet name of the same
     * shape.
     */
    public static final String BULLET_GLYPH_SQUARE = "\u25A0";
    public static final String BULLET_GLYPH_CIRCLE = "\u25CB";

    /**
     * Holds the five numbering style names and no bullet name, so a name found in this set is one
     * of the numbering types; like FONT_STYLE_KEYS, it cannot be changed.
     */
    public static final Set<String> ORDERED_LIST_STYLES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(
                    LIST_ROMAN_LOWER,
                    LIST_ROMAN_UPPER,
                    LIST_NUMERIC,
                    LIST_ALPHA_LOWER,
                    LIST_ALPHA_UPPER
            ))
    );

}
