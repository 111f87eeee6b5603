/*
 * Walks a jsoup document depth-first, counting li, table and form elements and a elements whose
 * href cannot be resolved against the base path, then stores those four counts as metrics. execute
 * drives the walk and afterwards throws only when at least one form was counted, so lists and
 * tables are reported without stopping processing. The counters are instance fields that are never
 * reset, so running execute twice on one instance adds to the earlier totals.
 */
package com.amazon.html.lint;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.error.CheckedLoggingException;
import com.amazon.html.cleaner.util.CleanerOptions;
import com.amazon.html.cleaner.util.HtmlConstants;

import java.io.File;
import java.net.URI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.helper.Validate;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ContentChecker extends DocumentProcessor {
    private static final Logger log = LogManager.getLogger(ContentChecker.class);

    private int listCount = 0;
    private int tableCount = 0;
    private int formCount = 0;
    private int invalidLinkCount = 0;

    public ContentChecker(Document document, String baseUrl, CleanerOptions cleanerOptions) {
        super(document, baseUrl, cleanerOptions);
    }

    @Override
    public void execute() throws CheckedLoggingException {
        visitElements(getDocument().children());
        if (formCount > 0) {
            throw new CheckedLoggingException("Source file have table/list/form, which is not supported".toString());
        }
    }

    /**
     * Pre-order recursion counts each element before its children. The metrics are written at the
     * end of every call, nested ones included, so the values left after the outermost call are the
     * full totals.
     */
    public void visitElements(Elements elements) {
        for (Element elem : elements) {
            visitElement(elem);
            visitElements(elem.children());
        }
        getSettings().getMetrics().setValue(MetricName.KC_LIST_FOUND_COUNT, listCount);
        getSettings().getMetrics().setValue(MetricName.KC_TABLE_FOUND_COUNT, tableCount);
        getSettings().getMetrics().setValue(MetricName.KC_FORM_FOUND_COUNT, formCount);
        getSettings().getMetrics().setValue(MetricName.KC_ANCHOR_LINK_INVALID_COUNT, invalidLinkCount);
    }

    public void visitElement(Element elem) {
        switch (elem.tagName()) {
            case "li":
                listCount++;
                break;
            case "table":
                tableCount++;
                break;
            case "form":
                formCount++;
                break;
            case "a":
                checkLink(elem);
                break;
            default:
                break;
        }
    }

    private void checkLink(Element anchorElement) {
        // Anchors without an href are skipped and never counted.
        if (anchorElement.hasAttr("href")){
            String link = anchorElement.attr("href");
            Validate.notNull(link);
            //URI.resolve expects a valid, escaped URI string
            link = link.replace(" ", "%20")
                .replace("[", "%5B")
                .replace("]", "%5D")
                .replace("`", "%60")
                .replace("?", "%3F");
            // The base path is treated as a local file path, so links resolve against a file: URI.
            URI baseUri = new File(getBaseUrl()).toURI();
            link = link.replace(File.separator, HtmlConstants.SLASH);
            // Starts as broken so that a RuntimeException thrown by resolve for a string it still
            // rejects after escaping leaves the link counted as invalid.
            boolean linkBroken = true;
            try {
                linkBroken = isLinkBroken(link, baseUri.resolve(link).getPath());
            } catch (RuntimeException e) {
            }

            if (linkBroken) {
                invalidLinkCount++;
            }
        }
    }

    /**
     * A link counts as broken only when the resolved URI has no path; for example an opaque
     * "mailto:x" is returned unchanged by resolve and its getPath is null. The href argument is
     * not used.
     */
    private boolean isLinkBroken(final String href, final String buildPath) {
        return buildPath == null;
    }
}
