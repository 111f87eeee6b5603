package com.amazon.reflow.layout;

/**
 * {@link DocumentFactory} is used to create a {@link DocumentModel}
 *
 */
public final class DocumentFactory {

    /**
     * Holds only the static create method, so it is never instantiated.
     */
    private DocumentFactory(){
        // This class should never be instantiated.
    }

    /**
     * Creates a new Document model.
     *
     * @return a new Document model.
     */
    public static DocumentModel create() {
        // Each call returns a fresh, independent document with empty content and default
        // properties.
        return new BookDocument();
    }
}
