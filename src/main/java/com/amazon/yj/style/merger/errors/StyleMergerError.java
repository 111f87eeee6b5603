/*
 * Error codes for style merging. Each constant carries a fixed integer, from 2001 to 2010 in
 * declaration order.
 */
package com.amazon.yj.style.merger.errors;

public enum StyleMergerError {
    STYLE_MERGER_UNKNOWN_STYLE(2001),
    STYLE_MERGER_SDK_FAILURE(2002),
    STYLE_MERGER_INVALID_PROP_FILE(2003),
    STYLE_MERGER_UNKNOWN_UNIT(2004),
    STYLE_MERGER_PARENT_STYLE_NOT_SUPPORTED(2005),
    STYLE_MERGER_PARENT_STYLE_WIH_NON_INHER_PROP(2006),
    STYLE_MERGER_MISMATCH_UNIT(2007),
    STYLE_MERGER_EM_UNIT_NOT_SUPPORTED(2008),
    STYLE_MERGER_CANNOT_CONVERT_TO_PX(2009),
    STYLE_MERGER_PARENT_WITH_BACKGROUND_STYLE(2010);

    private StyleMergerError(int errorCode) {
        m_errorCode = errorCode;
    }

    /**
     * Returns the code given to the constructor, for example 2004 for STYLE_MERGER_UNKNOWN_UNIT.
     */
    public int getIntergerValue() {
        return m_errorCode;
    }

    private final int m_errorCode;
}
