package com.amazon.html.cleaner.steps;

/**
 * A single cleanup pass over an html document.
 */
public interface CleanupStep {
    void clean(HtmlDocument doc);
}
