/*
 * Lists four context types, each tied to a fixed hyphenated string that getValue returns, such as
 * "float-top" for CONTEXT_TYPE_FLOAT_TOP.
 */
package com.amazon.adapter.common.model;

public enum ContextType {
    CONTEXT_TYPE_FULL_PAGE        ("full-page"),

    CONTEXT_TYPE_FLOAT_TOP        ("float-top"),

    CONTEXT_TYPE_FLOAT_BOTTOM     ("float-bottom"),

    CONTEXT_TYPE_PAGE_TEMPLATE     ("page-template");

    private final String m_value;

    ContextType(String value) {
        m_value = value;
    }

    public String getValue() {
        return m_value;
    }


}
