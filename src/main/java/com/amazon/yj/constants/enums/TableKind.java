/*
 * Two table kinds, data and layout, each giving a lowercase string from getValue.
 */
package com.amazon.yj.constants.enums;

public enum TableKind {
    DATA_TABLE("data"),
    LAYOUT_TABLE("layout");

    private final String m_value;
    // Constructor
    TableKind(String value) {
        m_value = value;
    }

    // Getter method to retrieve value
    public String getValue() {
        return m_value;
    }
}
