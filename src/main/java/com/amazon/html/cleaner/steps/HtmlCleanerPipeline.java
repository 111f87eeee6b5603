/*
 * Cleans one html file: cleanFile checks the paths and loads the file into an HtmlDocument tied to
 * a CleanerReport. runSteps then passes it through a constant series of CleanupStep passes, and
 * the result is written to the output path. Every step edits the same document in place, so each
 * sees the changes made by the steps before it, and all files cleaned by one instance share one
 * report.
 */
package com.amazon.html.cleaner.steps;

import java.io.File;

import com.amazon.epub.clean.JsoupUtils;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.ConversionMessage;
import com.amazon.conversion.errors.MessageCode;

public class HtmlCleanerPipeline {

    private CleanerReport settings;

    /**
     * Uses a new report, so nothing is shared with other pipelines.
     */
    public HtmlCleanerPipeline() {
        this(new CleanerReport());
    }

    public HtmlCleanerPipeline(CleanerReport settings) {
        this.settings = settings;
    }

    private void runSteps(HtmlDocument doc) throws CheckedLoggingException {

        new HtmlCleaner().clean(doc);

        new DoctypeRemover().clean(doc);

        new TextPhraseStripper().clean(doc);

        new MarkupSanitizer().clean(doc);

        new ListedTagUnwrapper().clean(doc);

        new RubyTagNormalizer().clean(doc);

        new PagebreakUnwrapper().clean(doc);

        new RelativeLinkRewriter().clean(doc);

        new AttributeSanitizer().clean(doc);

        new StylesheetTypeFixer().clean(doc);
    }

    public void cleanFile(String htmlFilePath, String outputHtmlFilePath) throws CheckedLoggingException {

        // Bad paths are reported through LogUtil.log; the method goes on to load the file unless
        // that call throws.
        if (htmlFilePath == null || !new File(htmlFilePath).exists()) {
            LogUtil.log(new ConversionMessage(MessageCode.EPUB_PROCESSOR_INVALID_HTML_PATH)
                    .withHelpLink("Invalid input file path"));
        }

        if (outputHtmlFilePath == null) {
            LogUtil.log(new ConversionMessage(MessageCode.EPUB_PROCESSOR_INVALID_OUTPUT_PATH)
                    .withHelpLink("Invalid output file path"));
        }

        HtmlDocument doc = new HtmlDocument(htmlFilePath, settings);

        runSteps(doc);

        JsoupUtils.writeCleanedHtml(doc, outputHtmlFilePath);
    }
}
