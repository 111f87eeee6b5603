package com.amazon.document.model.enums;

/**
 * Enum to explain a link type.
 */
public enum LinkType {

    /**
     * A link to an external resource such as an external html page usually opened in the
     * application webview
     */
    EXTERNAL_LINK,

    /**
     * A link to an internal position in a document such as a page number or a location in a document used for documents with
     * non-html like representation
     */
    INTERNAL_POSITION
}
