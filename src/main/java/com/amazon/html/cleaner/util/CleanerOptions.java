/*
 * Carries the settings and shared metrics recorder for one cleaning run. The strip-styles and
 * drop-tags flags and the recorder are fixed by the constructor, while the modified and marked
 * flags start false and can be changed later by setters. HtmlCleaner reads isMarked to decide
 * whether font-family references are removed and isDropTags to decide whether editing tasks run.
 */
package com.amazon.html.cleaner.util;

import com.amazon.adapter.epub2.MetricsRecorder;

public class CleanerOptions {

    private final MetricsRecorder metrics;
    /**
     * Starts false; only setModified changes it, so a task can record that it altered the
     * document.
     */
    private boolean modified = false;
    /**
     * Starts false; when set, HtmlCleaner keeps font-family references.
     */
    private boolean marked = false;

    private boolean stripStyles = false;
    private boolean dropTags = false;

    /**
     * The metrics recorder is stored as given, with no null check.
     */
    public CleanerOptions(MetricsRecorder metrics, boolean stripStyles, boolean dropTags ) {
        this.metrics = metrics;
        this.stripStyles = stripStyles;
        this.dropTags = dropTags;
    }

    public MetricsRecorder getMetrics() {
        return metrics;
    }

    public boolean isStripStyles() {
        return stripStyles;
    }

    public boolean isDropTags() {
        return dropTags;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isMarked() {
        return marked;
    }
}
