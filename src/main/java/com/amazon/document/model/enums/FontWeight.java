package com.amazon.document.model.enums;

/**
 * Defines the weight of font being used. (i.e. boldness of font)
 * This helps point to the right typeface format during the layout and reflow.
 */
public enum FontWeight {

    /**
     * Thin fonts are the lightest fonts that can show.
     */
    THIN( "THIN" ),

    /**
     * Ultra-light fonts are lighter than regular fonts but slightly heavier than thin fonts.
     */
    ULTRA_LIGHT( "ULTRA_LIGHT" ),

    /**
     * Light fonts are lighter than regular fonts.
     */
    LIGHT( "LIGHT" ),

    /**
     * Book weight fonts are bolder than NORMAL fonts but not as bold as MEDIUM fonts
     */
    BOOK( "BOOK" ),

    /**
     * NORMAL fonts are fonts that are used for rendering content in default case.
     */
    NORMAL( "NORMAL" ),

    /**
     * Medium fonts are fonts that are little heavier than normal fonts
     */
    MEDIUM( "MEDIUM" ),

    /**
     * Semi-Bold fonts are between medium and bold fonts
     */
    SEMI_BOLD( "SEMI_BOLD" ),

    /**
     * Bold fonts are fonts that are used for marking bold contents (as suggested by the style and/or documents)
     */
    BOLD( "BOLD" ),

    /**
     * Ultra-bold fonts are fonts that are heavier than Bold fonts.
     */
    ULTRA_BOLD( "ULTRA_BOLD" ),

    /**
     * Heavy fonts are fonts that are heavier than Bold fonts.
     */
    HEAVY( "HEAVY" ),

    /**
     * Ultra-heavy are the heaviest fonts available.
     */
    ULTRA_HEAVY( "ULTRA_HEAVY" );

    /**
     * The string equals the constant name for every weight, so getValue, toString and name give
     * the same text.
     */
    private String m_value;

    public String getValue() {
        return m_value;
    }

    private FontWeight(String aValue) {
        m_value = aValue;
    }

    @Override
    public String toString() {
        // Overriding toString makes string concatenation and logging print getValue instead of the
        // default name.
        return getValue();
    }

    /**
     * @param aValue
     * @return {@link FontWeight} corresponding to his string
     */
    public static FontWeight valueOfEnum(String aValue) {
        // The lookup is a linear scan of the eleven constants and ignores case, so "bold" and
        // "BOLD" both give BOLD.
        for (FontWeight value : FontWeight.values()) {
            if (value.getValue().equalsIgnoreCase(aValue)) {
                return value;
            }
        }
        // Unknown input and null both return null, unlike valueOf, which throws on an unknown
        // name.
        return null;
    }
}
