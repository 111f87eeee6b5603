/*
 * Wraps a book loaded by an SdkBookDeserializer that was built with ToggleOptions. Element lookups
 * and view sources come from that parser's deserialization context, and getDocument returns the
 * stored model.
 */
package com.amazon.B.document;

import com.amazon.error.CheckedLoggingException;
import com.amazon.svg.element.ElementContainer;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.sdk.deserializer.DeserializationContext;
import com.amazon.sdk.deserializer.SdkBookDeserializer;
import com.amazon.B.document.options.ToggleOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a deserialized book loaded with the given toggle options. Its elements are reached through the
 * deserialization context of the parser.
 */
public class SourceBookDocument implements ElementContainer {

    private final SdkBookDeserializer parser;
    private final DocumentModel book;

    public SourceBookDocument(String bookPath) throws CheckedLoggingException, IOException {
        // A no-argument ToggleOptions starts with both enabled and active set to true.
        this(bookPath, new ToggleOptions());
    }

    /**
     * Loads the book at the specified path.
     * 
     * @param bookPath
     *            the book path
     */
    public SourceBookDocument(String bookPath, ToggleOptions toggle) throws CheckedLoggingException, IOException {
        // The toggle options go to the parser's constructor, and loadBook is then called on that
        // parser, not loadBookWithOptions.
        this.parser = new SdkBookDeserializer(toggle);
        book = parser.loadBook(bookPath);
    }

    /**
     * Both values are stored as given; lookups go through this parser's context, not through the
     * model.
     */
    public SourceBookDocument(SdkBookDeserializer parser, DocumentModel model) {
        this.parser = parser;
        this.book = model;
    }

    @Override
    public Container2 getElement(int id) throws Exception {
        return parser.getContext().getFragmentById(id);
    }

    @Override
    public List<ViewSource> getChildren() {
        DeserializationContext context = parser.getContext();
        // Returns a copied list, so changes to it do not reach the context's map.
        return new ArrayList<ViewSource>(context.getViewSources().values());
    }

    @Override
    public DocumentModel getDocument() {
        return book;
    }
}
