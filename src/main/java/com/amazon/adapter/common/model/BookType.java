/*
 * Maps a book type string to one of three constants, ignoring case and surrounding whitespace.
 */
package com.amazon.adapter.common.model;

import org.apache.commons.lang3.StringUtils;

public enum BookType {
    COMIC("comic"),
    CHILDREN("children"),
    UNKNOWN("");

    private final String m_stringValue;

    private BookType(final String stringValue) {
        m_stringValue = stringValue;
    }

    public String getStringValue() {
        return m_stringValue;
    }

    /**
     * Blank or unrecognised input gives UNKNOWN. For example, " Comic " gives COMIC and "manga"
     * gives UNKNOWN.
     */
    public static BookType getBookType(String type) {
        if (StringUtils.isBlank(type)) {
            return UNKNOWN;
        } else if (COMIC.getStringValue().equalsIgnoreCase(type.trim())) {
            return COMIC;
        } else if (CHILDREN.getStringValue().equalsIgnoreCase(type.trim())) {
            return CHILDREN;
        } else {
            return UNKNOWN;
        }
    }
}
