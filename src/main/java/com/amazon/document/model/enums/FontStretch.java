package com.amazon.document.model.enums;

/**
 * Defines the kind of stretch  a font can show. This helps the layout engine
 */
public enum FontStretch
{
    /**
     * CONDENSED fonts take less horizontal space than NORMAL fonts
     */
    CONDENSED,
    /**
     * SEMI_CONDENSED fonts take less horizontal space than NORMAL fonts but more horizontal space than CONDENSED fonts.
     */
    SEMI_CONDENSED,
    /**
     * NORMAL fonts shows normal stretch
     */
    NORMAL,
    /**
     * SEMI EXPANDED fonts takes less horizontal space than EXPANDED fonts but more horizontal space than NORMAL fonts.
     */
    SEMI_EXPANDED,
    /**
     * EXPANDED fonts allocate more horizontal space than NORMAL fonts.
     */
    EXPANDED;
}
