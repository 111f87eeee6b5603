package com.amazon.css;

import com.amazon.analysis.css.SerializerContext;

import java.io.File;

import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

/**
 * Walks one HTML page for the analysis: applies its stylesheets, then rates each element (tag,
 * attributes, cascaded style, layout checks) and each text run, and closes the element scopes of
 * the font statistics. At the end of the page the policy's selectors are matched; with
 * saveHighlights the styles of the flagged elements are cleaned as well.
 */
public class HtmlCleanVisitor implements NodeVisitor {

    private final SerializerContext collector;
    private final Logger logger;
    private final boolean saveHighlights;

    public HtmlCleanVisitor(SerializerContext collector, Logger logger, boolean saveHighlights) {
        this.collector = collector;
        this.logger = logger;
        this.saveHighlights = saveHighlights;
    }

    @Override
    public void head(Node node, int depth) {
        // Text nodes are recorded and checked, then the method returns, since they have no tag or
        // attributes to rate.
        if (node instanceof TextNode) {
            collector.recordTextNode((TextNode) node);
            collector.getStatsTracker().checkTextNode((TextNode) node);
            return;
        }
        // The Document node is skipped here because its work runs in tail, after the whole page
        // has been walked.
        if (!(node instanceof Element) || node instanceof Document) {
            return;
        }
        Element element = (Element) node;
        Document page = element.ownerDocument();
        String tag = element.tagName();
        if ("link".equals(tag) && element.attr("rel").toLowerCase().contains("stylesheet")) {
            collector.getStatsTracker().checkLinkRel(element);
            String href = element.attr("href");
            if (!href.isEmpty() && page != null) {
                // The href is taken as a file path relative to the folder of the page's base URI.
                // An empty href loads nothing.
                File styleFile = new File(new File(element.baseUri()).getParentFile(), href);
                logger.debug("Applying stylesheet " + styleFile);
                collector.processCssFile(page, styleFile);
            }
        } else if ("style".equals(tag) && page != null) {
            collector.processInlineCss(page, element.data());
        }
        // Link and style elements still go through the general checks below, like every other
        // element.
        collector.checkElementAttributes(tag, element.attributes());
        collector.applyInlineStyle(element, element.attr("style"));
        collector.getStatsTracker().checkElement(element);
        collector.reportElementMetadata(element);
    }

    @Override
    public void tail(Node node, int depth) {
        // This runs once, after every element's tail. Selector matches are flagged before the
        // style attributes are stripped, and the pending state is cleared last.
        if (node instanceof Document) {
            Document page = (Document) node;
            collector.flagSelectorMatches(page, saveHighlights);
            collector.stripStyleAttributes(page);
            collector.clearPending();
        } else if (node instanceof Element) {
            // Each element's style scope closes here, after all its children have been visited,
            // which pairs it with the head call.
            collector.endElementStyles((Element) node);
        }
    }
}
