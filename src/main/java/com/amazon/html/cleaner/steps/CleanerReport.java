/*
 * Collects state shared across the cleanup of one or more documents and writes it out as JSON. One
 * counter numbers elements in the order assignSourceId is called. recordHtmlName stores each path
 * with the counter's current value, so calling it before a file's elements are numbered marks
 * where that file's ids begin. For example, a first file with three elements takes ids 0 to 2, and
 * the next file's entry gets srcId 3. Line numbers and collected names build up alongside, while
 * separate flags and counts feed the metrics file.
 */
package com.amazon.html.cleaner.steps;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

import org.jsoup.nodes.Element;

import com.amazon.logging.ConversionMessage;
import com.amazon.epub.clean.EpubConstants;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class CleanerReport {
    /**
     * Post-incremented once per numbered element, so ids start at 0 and keep rising for the life
     * of this report.
     */
    private int sourceIdCounter = 0;
    private JsonArray htmlInfoArray = new JsonArray();
    private JsonArray lineNumberArray = new JsonArray();
    /**
     * Holds document paths and path#value entries built from element attributes; the getter
     * returns the live set itself, so callers see and may change it.
     */
    private HashSet<String> collectedNames = new HashSet<String>();

    private Boolean brokenNcxLinksRemoved = false;
    /**
     * Stays NOT_APPLICABLE unless setLanguageInjectionResult is called.
     */
    private String languageInjectionResult = "NOT_APPLICABLE";
    private int mxssRemovedCount = 0;
    private boolean maliciousGifRejected = false;

    public CleanerReport() {}

    public HashSet<String> getCollectedNames() {
        return collectedNames;
    }

    public void markBrokenNcxLinksRemoved() {
        this.brokenNcxLinksRemoved = true;
    }

    public void setLanguageInjectionResult(String result) {
        this.languageInjectionResult = result;
    }

    public void incrementMxssRemovedCount() {
        this.mxssRemovedCount++;
    }

    public int getMxssRemovedCount() {
        return this.mxssRemovedCount;
    }

    public void setMaliciousGifRejected(boolean rejected) {
        this.maliciousGifRejected = rejected;
    }

    public void assignSourceId(Element element) {
        // The document root is skipped, so it never receives an amzn-src-id attribute.
        if (element != null && !element.nodeName().equalsIgnoreCase("#document")) {
            element.attr("amzn-src-id", String.valueOf(sourceIdCounter++));
        }
    }

    public void recordHtmlName(String path) {
        this.collectedNames.add(path);
        JsonObject htmlInfo = new JsonObject();
        htmlInfo.addProperty("srcId", Integer.valueOf(sourceIdCounter));
        htmlInfo.addProperty("htmlName", path);
        htmlInfoArray.add(htmlInfo);
    }

    public void recordElementIds(String xhtmlPath, Element element) {
        if (element == null || element.nodeName().equalsIgnoreCase("#document")) {
            return;
        }
        // Source positions are filled only when the parser tracked them, which HtmlDocument turns
        // on through its trackPosition setting.
        int lineNumber = element.sourceRange().start().lineNumber();
        lineNumberArray.add(Integer.valueOf(lineNumber));

        // For each listed attribute the element has, an entry of the form path#value is added; for
        // example, chapter1.xhtml with a value of intro gives chapter1.xhtml#intro.
        for (String attrName : EpubConstants.EMPTY_ATTRIBUTE_NAMES) {
            if (element.hasAttr(attrName)) {
                this.collectedNames.add(xhtmlPath + "#" + element.attr(attrName));
            }
        }
    }

    public void writeHtmlInfoJson(String filePath) throws CheckedLoggingException {
        JsonObject root = new JsonObject();
        // Both arrays are written as they stand, so htmlInfo entries and lineNumberInfo values
        // follow call order.
        root.add("htmlInfo", htmlInfoArray);
        root.add("lineNumberInfo", lineNumberArray);
        writeJson(filePath, root);
    }

    public void writeMetricsJson(String filePath) throws CheckedLoggingException {
        JsonObject metrics = new JsonObject();
        metrics.addProperty("broken_ncx_links_removed", this.brokenNcxLinksRemoved);
        metrics.addProperty("language_injection_result", this.languageInjectionResult);
        metrics.addProperty("mxss_weaponized_style_removed", Integer.valueOf(this.mxssRemovedCount));
        metrics.addProperty("malicious_gif_rejected", Boolean.valueOf(this.maliciousGifRejected));
        
        JsonObject root = new JsonObject();
        root.add("metrics", metrics);
        writeJson(filePath, root);
    }

    private void writeJson(String filePath, JsonObject jsonObject) throws CheckedLoggingException {
        try (OutputStreamWriter writer = new OutputStreamWriter(
                 new FileOutputStream(filePath), StandardCharsets.UTF_8)) {
            // A default Gson instance writes compact JSON as UTF-8, replacing any existing file at
            // that path.
            writer.write(new GsonBuilder().create().toJson(jsonObject));
            writer.flush();
        } catch (IOException e) {
            LogUtil.log(new ConversionMessage(MessageCode.EPUB_PROCESSOR_UNABLE_TO_CREATE_JSON_FILE)
                        .withHelpLink("I/O error occurred while writing JSON file in HtmlCleaner" + e.getMessage()));
        }
    }
}
