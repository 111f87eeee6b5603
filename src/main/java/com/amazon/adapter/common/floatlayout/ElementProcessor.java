package com.amazon.adapter.common.floatlayout;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.l.b.a.b.Declaration;
import com.amazon.error.CheckedLoggingException;

import java.util.Map;

public interface ElementProcessor {

    /**
     * Process any pre/post processing relevant to the "static" style, and then translate the style into the book
     * container model and return that container.
     *
     * @param cssNode
     * @param defaultAttributes
     * @param parentlayout
     * @return the converted container
     */
    Container2 process(Declaration cssNode, Map<String, String> defaultAttributes, Container2 parentlayout)
            throws CheckedLoggingException;

}
