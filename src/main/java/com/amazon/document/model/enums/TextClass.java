package com.amazon.document.model.enums;

/**
 * Defines the kind of text
 *
 */
public enum TextClass {

    /**
     * Denotes text containing content
     */
    TEXT("text"),

    /**
     * Denote text not containing any content, used to identify the text representing the graphics
     */
    NONTEXT("nontext");

    private String m_str;

    private TextClass(String aStr) {
        m_str = aStr;
    }

    /**
     * This returns the lowercase form, which is not what valueOf accepts.
     */
    public String getAsString() {
        return m_str;
    }
}
