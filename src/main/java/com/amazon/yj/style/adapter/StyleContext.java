/*
 * Holds the metrics recorder given at construction and a document that stays null until
 * setDocument is called; StyleHandler.open sets it before font-family resolution reads both.
 */
package com.amazon.yj.style.adapter;

import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.DocumentModel;

public class StyleContext {

    MetricsRecorder session;
    DocumentModel document;

    public StyleContext(MetricsRecorder session) {
        this.session = session;
    }

    public MetricsRecorder getSession() {
        return session;
    }

    public void setDocument(DocumentModel document) {
        this.document = document;
    }

    public DocumentModel getDocument() {
        return document;
    }
}
