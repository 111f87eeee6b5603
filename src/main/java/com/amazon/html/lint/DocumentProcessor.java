/*
 * Holds the parsed document, base path and cleaner options handed to a processing task, and
 * exposes them through getters to subclasses such as ContentChecker and StyleCleaner, which
 * implement execute. All three fields are set once in the constructor.
 */
package com.amazon.html.lint;

import com.amazon.html.cleaner.task.CleanerTask;
import com.amazon.html.cleaner.util.CleanerOptions;

import org.jsoup.nodes.Document;

public abstract class DocumentProcessor extends CleanerTask {

    private final Document document;
    private final String baseUrl;
    private final CleanerOptions settings;

    public DocumentProcessor(Document document, String baseUrl, CleanerOptions settings) {
        this.document = document;
        this.baseUrl = baseUrl;
        this.settings = settings;
    }

    public Document getDocument() {
        return document;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public CleanerOptions getSettings() {
        return settings;
    }

}
