package com.amazon.conversion.processing;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import com.amazon.docx.postprocess.ConversionConstants;
import com.amazon.docx.postprocess.EpubHtmlProcessor;
import com.amazon.lang.LanguageGroups;
import com.amazon.util.inline.Metric;

public class LetterSpacingUpdater extends PostProcessTask {

    private static final Logger LOG = LogManager.getLogger(LetterSpacingUpdater.class);
    private Map<Element, String> replacements;

    /**
     * Letter Spacing Updater constructor.
     *
     * @param document The document to convert.
     * @param label    format "doc" or "docx".
     */
    public LetterSpacingUpdater(Document document, String label, String language2, String countryIsoCode, String requestID) {
        super(document, label, language2, countryIsoCode, requestID);
        replacements = new HashMap<Element, String>();
    }

    /**
     * Checks if the current node has a Text Combine (vertical text) functionality attached or not.
     * @param node Instance of {@link Node} the node to be traversed.
     * @return Whether the current node has a vertical text or not
     */
    private boolean isTextCombine(Node node) {
        // Only this exact text, with the trailing semicolon, is recognised.
        if (node.hasAttr("style") && node.attr("style").contains("-webkit-text-combine:horizontal;")) {
            return true;
        }
        return false;
    }

    private String getTrimmedText(Element element) {
        // The escape-trim-unescape sequence keeps non-breaking spaces, which trim does not remove
        // once escaped as entities, so a span holding only &nbsp; still counts as non-empty.
        return Entities.unescape(Entities.escape(element.wholeText()).trim());
    }

    private boolean removeLastCharacter(Node node) {
        for (int i = node.childNodeSize() - 1; i >= 0; i--) {
            Node child = node.childNode(i);
            if (child instanceof TextNode) {
                String t = ((TextNode) child).getWholeText();
                if (!t.isEmpty()) {
                    ((TextNode) child).text(t.substring(0, t.length() - 1));
                    return true;
                }
            } else if (removeLastCharacter(child)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void getWidth() {
        // Languages in either group are skipped before any other check.
        if (LanguageGroups.isInFirstGroup(language2) || LanguageGroups.isInSecondGroup(language2)) {
            LOG.info("Skipped updateLetterSpacing task for the language: " + language2);
            return;
        }

        // Add Letter Spacing only for doc/docx files
        if (! ("docx".equals(label) || "doc".equals(label)) ) return;

        LOG.info("Updating letter spacing in document. URI: " + document.baseUri());

        NodeTraversor.traverse(new NodeVisitor() {

            @Override
            public void head(Node node, int depth) {
                // Check if the node is a span and checks its next sibling's node name, is it same or not
                // Also checks there font stylings, if they differ, proceeds further else returns nothing
                if (!"span".equalsIgnoreCase(node.nodeName())
                        || node.nextSibling() == null
                        || !"span".equalsIgnoreCase(node.nextSibling().nodeName())
                        || !fontFamilyDiffers(node.attr("style"), node.nextSibling().attr("style"))) {
                    return;
                }

                // If letter spacing is already present in current node or the succeeding node, then no need to update
                // letter spacing of node.
                if (hasLetterSpacing(node) || isBlankLetterSpaced(node.nextSibling())) {
                    return;
                }

                StringBuilder style = new StringBuilder(node.attr("style"));
                String pointValue = extractFontSize(style.toString());

                if (pointValue == null) {
                    return;
                }

                if (!(node instanceof Element)) {
                    return;
                }

                Element element = (Element) node;
                String text = EpubHtmlProcessor.collectText(node);

                if (text.length() > 0 && Character.isWhitespace(text.charAt(0))) {
                    LOG.info("Letter spacing is being updated to tackle change in font family");
                    metrics.addMetric("UpdateLetterSpacing", "WordFusion", 1L, null, Metric.MetricType.COUNT_METRIC);
                }

                if (ConversionConstants.inlineBlockDisplayPattern.matcher(node.attr("style")).find()
                        && ConversionConstants.dotLeaderPattern.matcher(text).matches()) {
                    // Skip when the style is inline-block and the text is a dot leader.
                    return;
                }

                // The added spacing is a quarter of the font size; for example, 12pt gives
                // letter-spacing:3.0pt.
                Double newLetterSpacingValue = new Double(pointValue) / 4;
                style.append(" ;letter-spacing:" + newLetterSpacingValue.toString() + "pt");

                // Exclude text combine case from updating letter spacing
                if (LetterSpacingUpdater.this.getHeight() && isTextCombine(node)) {
                    return;
                }

                // If there are ruby elements, don't process.
                if (element.getElementsByTag("ruby").size() != 0) {
                    return;
                }

                // Populating the element and modified Style in Replacements Map
                if (LetterSpacingUpdater.this.getTrimmedText(element).length() > 0) {
                    // The last character is split off into a new span with the extra spacing, so
                    // the gap appears only at the font change. The current text is changed right
                    // away; the new span is added after the traversal.
                    LetterSpacingUpdater.this.removeLastCharacter(element);
                    // Style values are placed into the attribute unescaped, so a double quote in
                    // the style would end the attribute early.
                    String html = "<span style=\"" + style + "\">"
                            + text.substring(text.length() - 1) + "</span>";
                    replacements.put(element, html);
                }

            }

            private boolean isBlankLetterSpaced(Node node) {
                if (!hasLetterSpacing(node)) {
                    return false;
                }
                String nodeText = EpubHtmlProcessor.collectText(node);
                return nodeText.replace("\u00a0", "").isEmpty();
            }

            private boolean hasLetterSpacing(Node node) {
                String styleAttr = node.attr("style");
                if (styleAttr == null) {
                    return false;
                }
                return styleAttr.contains("letter-spacing:");
            }

            private String extractFontSize(String styleAttr) {
                Matcher matcher = ConversionConstants.fontSizeStylePattern.matcher(styleAttr);
                if (matcher.matches()) {
                    return matcher.group(2);
                }
                return null;
            }

            // Returns true when Font Family differs for both the nodes else returns false
            private boolean fontFamilyDiffers(String prevNodeStyle, String currNodeStyle) {
                if (prevNodeStyle.contains("font-family") && currNodeStyle.contains("font-family")) {
                    String[] prev = prevNodeStyle.split("font-family");
                    String[] curr = currNodeStyle.split("font-family");
                    // Compares the text from just after "font-family" up to the first ";",
                    // including the colon and any spaces, case-insensitively; only the first
                    // font-family in each style is used.
                    return !prev[1].split(";")[0].equalsIgnoreCase(curr[1].split(";")[0]);
                }
                return false;
            }

            @Override
            public void tail(Node node, int depth) {
                // Nothing to do.
            }
        }, document);

        if (replacements.size() == 0) {
            LOG.info("No letter spacing updation required for: " + document.baseUri());
            return;
        }

        // Inserting siblings is deferred until after traversal so the visitor does not walk the
        // newly added spans.
        for (Element elem : replacements.keySet()) {
            String content = replacements.get(elem);
            elem.after(content);

            // If the split left the original span empty apart from whitespace, it is removed so
            // only the new span remains.
            if (getTrimmedText(elem).length() == 0) {
                elem.remove();
            }
            LOG.info("Added HTML: " + content);
        }
    }
}
