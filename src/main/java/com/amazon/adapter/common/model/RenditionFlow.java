/*
 * Known rendition flow values, each tied to the exact string that getRenditionFlow matches. There
 * is one constant, SCROLLED_CONTINUOUS.
 */
package com.amazon.adapter.common.model;

import java.util.stream.Stream;

public enum RenditionFlow {

    /** <b>scrolled-continuous</b> - Renders all spine itemrefs in a continuous scrolling flow.
     */
    SCROLLED_CONTINUOUS("scrolled-continuous");



    private final String m_value;

    public String getValue() {
        return m_value;
    }

    /**
     * Exact, case-sensitive match. Null or an unmatched string such as "Scrolled-Continuous" gives
     * null rather than an exception.
     */
    public static RenditionFlow getRenditionFlow(final String renditionFlow) {
        return Stream.of(RenditionFlow.values())
                .filter(flow -> flow.getValue().equals(renditionFlow))
                .findFirst()
                .orElse(null);
    }

    @annotations.Accessor
    private RenditionFlow(String value) {
        m_value = value;
    }
}
