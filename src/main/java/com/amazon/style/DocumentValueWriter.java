package com.amazon.style;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.model.Interval;

import org.apache.commons.lang3.Validate;

public class DocumentValueWriter {
    /*
     * Adds a feature to the document, created for the given key and namespace
     * over the interval built from position and length.
     *
     * @param {Feature} objFactory - The factory creating the feature
     * @param {String} namespace - The namespace of the feature
     * @param {String} key - The key of the feature
     * @param {Int} position - The insert offset
     * @param {Int} length - The length of the interval
     */
    public static void putPairValue(BookFactory objFactory, DocumentModel yjDocument, String namespace, String key, int position, int length)
    {
        Validate.notNull(objFactory, "obj factory cannot be null");
        Validate.notNull(yjDocument, "yj document cannot be null");
        Validate.notNull(namespace, "namespace cannot be null");
        Validate.notNull(key, "key cannot be null");

        // The interval is built from position and length as given, with no range check on either
        // value, and the feature is added to yjDocument.
        yjDocument.addBookFeature(objFactory.createFeature(key, namespace, new Interval(position, length)));
    }
}
