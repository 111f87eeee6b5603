/*
 * Two-phase contract: first edit the parsed Word XML DOM, then patch the HTML produced from it.
 */
package com.amazon.e.markup.convert;

import org.w3c.dom.Document;

import com.amazon.e.markup.exception.ConversionException;

public interface DocumentConverter {

    void prepareDocument(Document document, boolean vertical)
            throws ConversionException;

    void prepareDocument(org.jsoup.nodes.Document htmlDocument, boolean vertical);
}
