/*
 * Cleans one HTML file for a given client and returns the cleaned markup as a string. The file is
 * parsed once with jsoup as UTF-8, and that single Document is handed to every task, so each task
 * sees the changes of the tasks before it. Tasks are named strings resolved by the conversion
 * TaskFactory and run in list order. The KC client drops six of the common tasks and then runs two
 * editing tasks built by the cleaner's own TaskFactory. ClientType.getClientType turns a client
 * name into the enum that clean expects.
 */
package com.amazon.html.cleaner;

import com.amazon.html.cleaner.task.CleanerTask;
import com.amazon.html.cleaner.task.TaskFactory;
import com.amazon.html.cleaner.task.TaskFactory.DropTaskType;
import com.amazon.html.cleaner.task.TaskFactory.TaskCategory;
import com.amazon.html.cleaner.util.CleanerOptions;
import com.amazon.error.CheckedLoggingException;
import com.amazon.util.inline.MetricsWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HtmlCleaner {

    /**
     * The OPF path, image directory, book identifier and metrics writer are only passed through to
     * each task; the options decide which tasks are added and whether the editing tasks run.
     */
    public String clean(ClientType client,
                        String inputFile,
                        String inputOpf,
                        String imageDir,
                        String bookIdentifier,
                        CleanerOptions cleanupOptions,
                        MetricsWriter metricsWriter) throws CheckedLoggingException, IOException {
        // List order is run order, so a task that depends on another task's output must stay after
        // it in this list; 26 tasks are always added, plus one more when the options are not
        // marked.
        List<String> commonTasks = new ArrayList<String>();
        commonTasks.add("ResolveInheritedStylesTask");
        commonTasks.add("RemoveEmptySpan");
        commonTasks.add("UpdateLetterSpacingTask");
        commonTasks.add("ReplaceUnsupportedCharactersToUnicodeTask");
        commonTasks.add("UpdateCharacterOrientationForVerticalDocumentTask");
        commonTasks.add("UpdateSpacesToIdeographicSpacesTask");
        commonTasks.add("NCXGeneratorTask");
        commonTasks.add("UpdateSpacesToNBSPTask");
        commonTasks.add("UpdateUnderlineToOverlineForJapaneseTextTask");
        commonTasks.add("UpdateTableTagTask");
        commonTasks.add("UpdateAsposeSignatureTask");
        commonTasks.add("UpdateWritingModeTask");
        commonTasks.add("UpdateFontSizeTask");
        commonTasks.add("RemoveFontPtReferencesTask");
        // With the marked flag set, font-family references are kept, giving 26 tasks instead of
        // 27.
        if (!cleanupOptions.isMarked()) {
            commonTasks.add("RemoveFontFamilyReferencesTask");
        }
        commonTasks.add("CollateSpanNodesTask");
        commonTasks.add("TamilPostProcessTask");
        commonTasks.add("UpdateMarginAndImageTask");
        commonTasks.add("MisplacedListItemProcessor");
        commonTasks.add("RemoveHiddenItems");
        commonTasks.add("RemoveInvalidStylesTask");
        commonTasks.add("KindleTemplatesDocsPostProcessTask");
        commonTasks.add("RemoveInlineBlockIndent");
        commonTasks.add("UpdateTextRotation");
        commonTasks.add("ArabicPostProcess");
        commonTasks.add("RemoveExtraSpaceForLi");
        commonTasks.add("RemoveLastEmptyParagraphTask");

        // Document is shared by all tasks below and serialized at the end; a parse failure
        // surfaces as an IOException from clean.
        Document dom = Jsoup.parse(new File(inputFile), ENCODING);
        // Turning off pretty printing keeps jsoup from reformatting whitespace when the document
        // is serialized, so the output text keeps its original spacing.
        dom.outputSettings().prettyPrint(false);

        // Three clients run the whole list; KC runs a reduced list plus editing tasks; any other
        // constant is rejected with a RuntimeException.
        switch (client) {
            case DTFCS:
            case KPR:
            case KindleDocuments:
                // run all the tasks..
                runTasks(commonTasks, inputFile, inputOpf, imageDir, bookIdentifier, dom, metricsWriter);
                break;

            case KC:
                List<String> kcExcludedTasks = new ArrayList<String>();
                kcExcludedTasks.add("UpdateLetterSpacingTask");
                kcExcludedTasks.add("UpdateCharacterOrientationForVerticalDocumentTask");
                kcExcludedTasks.add("UpdateSpacesToNBSPTask");
                kcExcludedTasks.add("UpdateUnderlineToOverlineForJapaneseTextTask");
                kcExcludedTasks.add("TamilPostProcessTask");
                kcExcludedTasks.add("RemoveLastEmptyParagraphTask");
                // removeAll matches names by equality and keeps the relative order of the
                // remaining tasks, leaving 20 tasks, or 21 when the options are not marked.
                commonTasks.removeAll(kcExcludedTasks);
                runTasks(commonTasks, inputFile, inputOpf, imageDir, bookIdentifier, dom, metricsWriter);

                // Editing tasks run only after the common tasks, so they work on the already
                // cleaned DOM.
                applyEditingTasks(inputFile, dom, cleanupOptions);
                break;

            default:
                throw new RuntimeException("Unsupported client type so no clean-up is done");
        }

        // Serializes the modified DOM, including every change the tasks made in place.
        return dom.toString();
    }

    private void applyEditingTasks(String inputFile, Document dom, CleanerOptions cleanupOptions)
            throws CheckedLoggingException {
        if (cleanupOptions.isDropTags()) {
            return;
        }

        List<DropTaskType> cleanerTaskTypes = new ArrayList<DropTaskType>();
        cleanerTaskTypes.add(DropTaskType.DropStylesUnsupportedForEditing);
        cleanerTaskTypes.add(DropTaskType.DropTagsUnsupportedForEditing);

        CleanerTask cleanerTask = null;
        for (DropTaskType type : cleanerTaskTypes) {
            cleanerTask = TaskFactory
                    .create(TaskCategory.HtmlCleanerTask, type, dom, inputFile, cleanupOptions);

            cleanerTask.execute();
        }
    }

    /**
     * Uses the fully qualified conversion TaskFactory because the imported name TaskFactory refers
     * to the cleaner's own factory; each task is created with the shared DOM and the input paths.
     */
    private void runTasks(List<String> commonTasks, String inputFile, String inputOpf, String imageDir, String bookIdentifier, Document dom, MetricsWriter metricsWriter) {
        for (String taskName : commonTasks) {
            com.amazon.conversion.processing.TaskFactory.create(taskName, dom, inputOpf, imageDir, bookIdentifier, inputFile, metricsWriter).getWidth();
        }
    }

    public enum ClientType {
        DTFCS, KC, KPR, KindleDocuments;

        /**
         * valueOf is case-sensitive and throws on null or unknown names; both are swallowed, so
         * for example "kc" or null returns null instead of KC.
         */
        public static ClientType getClientType(String clientName) {
            ClientType client = null;
            try {
                client = ClientType.valueOf(clientName);
            } catch (Exception e) {
            }

            return client;
        }
    }

    /**
     * Charset used to read the input file.
     */
    private static final String ENCODING = "UTF-8";
}
