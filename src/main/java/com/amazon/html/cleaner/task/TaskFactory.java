/*
 * Builds cleaner tasks from a task category and a drop task type. The one category,
 * HtmlCleanerTask, delegates to createProcessor, which maps the style-dropping type to a
 * StyleCleaner and the tag-dropping type to a ContentChecker, both constructed from the same DOM,
 * input file and options. Any combination that matches no case yields null, so callers that
 * execute the result directly depend on the category and type being ones listed here. The class
 * has only static methods and cannot be instantiated.
 */
package com.amazon.html.cleaner.task;

import com.amazon.html.lint.ContentChecker;
import com.amazon.html.lint.DocumentProcessor;
import com.amazon.html.lint.StyleCleaner;
import com.amazon.html.cleaner.util.CleanerOptions;

import org.jsoup.nodes.Document;

public final class TaskFactory {

    private TaskFactory() {

    }

    /**
     * Returns null for any category without a case; today HtmlCleanerTask is the only category,
     * and it always reaches createProcessor.
     */
    public static CleanerTask create(TaskCategory taskCategory,
                                     DropTaskType editingTaskType,
                                     Document inputDom,
                                     String inputFile,
                                     CleanerOptions cleanupOptions) {
        CleanerTask task = null;
        switch (taskCategory) {
            case HtmlCleanerTask:
                task = createProcessor(editingTaskType, inputDom, inputFile, cleanupOptions);
                break;
            default:
                break;
        }

        return task;
    }

    /**
     * Returns a DocumentProcessor, which the create method hands back as a CleanerTask; a type
     * with no case gives null.
     */
    private static DocumentProcessor createProcessor(DropTaskType editingTaskType,
                                                     Document inputDom,
                                                     String inputFile,
                                                     CleanerOptions cleanupOptions) {
        DocumentProcessor task = null;
        switch (editingTaskType) {
            case DropStylesUnsupportedForEditing:
                task = new StyleCleaner(inputDom, inputFile, cleanupOptions);
                break;
            case DropTagsUnsupportedForEditing:
                task = new ContentChecker(inputDom, inputFile, cleanupOptions);
                break;
            default:
                break;
        }

        return task;
    }

    /**
     * Groups of tasks the factory can build; only one group exists.
     */
    public enum TaskCategory {
        HtmlCleanerTask
    }

    /**
     * Each constant selects one processor in createProcessor: styles go to StyleCleaner, tags to
     * ContentChecker.
     */
    public enum DropTaskType {
        DropStylesUnsupportedForEditing,
        DropTagsUnsupportedForEditing
    }
}
