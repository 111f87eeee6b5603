/*
 * Wraps a loaded book together with the SdkBookDeserializer that produced it. Element lookups and
 * the view-source list are read from that parser's deserialization context, while getDocument
 * returns the stored model. A book is either loaded from a path here or handed in ready-made with
 * its parser.
 */
package com.amazon.B.document;

import com.amazon.error.CheckedLoggingException;
import com.amazon.svg.element.ElementContainer;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.sdk.deserializer.DeserializationContext;
import com.amazon.sdk.deserializer.SdkBookDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a deserialized book. Its elements are reached through the deserialization context of the parser.
 */
public class BookDocument implements ElementContainer {

    private final SdkBookDeserializer parser;
    private final DocumentModel book;

    public BookDocument(String bookPath) throws CheckedLoggingException, IOException {
        // Unsupported features are not ignored on this path, since the flag is passed as false.
        this(bookPath, false);
    }

    /**
     * Loads the book at the specified path.
     * 
     * @param bookPath
     *            the book path
     */
    public BookDocument(String bookPath, boolean ignoreUnsupportedFeatures) throws CheckedLoggingException, IOException {
        this.parser = new SdkBookDeserializer();
        // The parser is kept in the field because getElement and getChildren read the context of
        // this same parser instance after loading.
        book = parser.loadBookWithOptions(bookPath, ignoreUnsupportedFeatures);
    }

    /**
     * Both values are stored as given; lookups through getElement and getChildren go to this
     * parser's context, not to the model.
     */
    public BookDocument(SdkBookDeserializer parser, DocumentModel model) {
        this.parser = parser;
        this.book = model;
    }

    @Override
    public Container2 getElement(int id) throws Exception {
        return parser.getContext().getFragmentById(id);
    }

    @Override
    public DocumentModel getDocument() {
        return book;
    }

    @Override
    public List<ViewSource> getChildren() {
        DeserializationContext context = parser.getContext();
        // The map values are copied into a new ArrayList, so changes to the returned list leave
        // the context's map untouched.
        return new ArrayList<ViewSource>(context.getViewSources().values());
    }

    /**
     * @return The document parser.
     */
    public SdkBookDeserializer getParser() {
        return parser;
    }
}
