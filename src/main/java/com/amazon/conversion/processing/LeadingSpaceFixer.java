package com.amazon.conversion.processing;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import com.amazon.util.inline.Metric;

/**
 * Post process task to convert leading spaces to non-breaking spaces.
 */
public class LeadingSpaceFixer extends PostProcessTask {
    private static final String PARAGRAPH_TAG = "p";
    private static final String SPAN_TAG = "span";

    public LeadingSpaceFixer(Document document, String label, String language2, String countryIsoCode, String requestID) {
        super(document, label, language2, countryIsoCode, requestID);
    }

    @Override
    public void getWidth() {
        // This whole task applies only to Japanese documents; for any other language2, including
        // null, it does nothing.
        if (!"JA".equals(language2)) {
            return;
        }

        // Nodes are collected first and replaced afterwards, so the tree is not changed during
        // traversal.
        final List<Node> textNodes = new ArrayList<Node>();

        NodeTraversor.traverse(new NodeVisitor() {

            @Override
            public void head(Node node, int depth) {
                if (node instanceof TextNode) {
                    Node parent = node.parent();
                    if (parent != null && (parent.nodeName().equals(SPAN_TAG) || parent.nodeName().equals(PARAGRAPH_TAG))) {
                        textNodes.add(node);
                    }
                }
            }

            @Override
            public void tail(Node node, int depth) {
                //  nothing to do.
            }
        }, document);

        boolean replaced = false;
        for (int i = 0; i < textNodes.size(); i++) {
            Node textNode = textNodes.get(i);
            // outerHtml gives the encoded text, and createFromEncoded below expects that same
            // form, so entities stay as they are.
            String text = textNode.outerHtml();

            boolean startedWithSpace = false;
            // siblingIndex is that of the span within its own parent, so this only applies to a
            // span that is the first child.
            if (text.startsWith(" ") && textNode.parent().nodeName().equals(SPAN_TAG)
                    && textNode.parent().siblingIndex() == 0) {
                // Drop the leading space of text in a span that is the first child of its parent.
                text = text.substring(1);

                // We need to insert a space
                startedWithSpace = true;
            }

            String mangled = encodeEdgeSpaces(text);
            if (!mangled.equals(text) || startedWithSpace) {
                replaced = true;
                Node mangledNode = TextNode.createFromEncoded(mangled);
                textNode.replaceWith(mangledNode);
                textNode = mangledNode;
            }

            if (startedWithSpace) {
                // The removed space becomes a separate 1em-wide non-breaking space placed before
                // the text, which keeps the indent visible where a plain leading space would
                // collapse.
                textNode.before("<span style=\"letter-spacing:1em\">&nbsp;</span>");
            }
        }

        metrics.addMetric("wordFileWithLeadingOrTrailingSpaceText", null, replaced ? 1 : 0, null,
                Metric.MetricType.COUNT_METRIC);
    }

    /**
     * Encode any leading or trailing spaces as {@code &nbsp;}.
     * @param text a string to selectively encode.
     * @return a string with leading and trailing spaces exposed to rendering.
     **/
    private String encodeEdgeSpaces(String text) {
        if (text == null) return null;

        int i = 0;

        for (i = 0; i < text.length() && text.charAt(i) == ' '; i++) {
        }
        int leadCount = i;

        int trailCount;
        // An all-space string counts only as leading, so each space is encoded once and not twice.
        // Example: "  " gives "&nbsp;&nbsp;".
        if (i == text.length()) {
            trailCount = 0;
        } else {
            for (i = 0; i < text.length() && text.charAt(text.length() - 1 - i) == ' '; i++) {
            }
            trailCount = i;
        }
        if (leadCount == 0 && trailCount == 0) {
            // Nothing to do
            return text;
        }
        StringBuffer buf = new StringBuffer();

        String substring = text.substring(leadCount, text.length() - trailCount);
        for (; leadCount > 0; leadCount--) {
            buf.append("&nbsp;");
        }
        buf.append(substring);
        for (; trailCount > 0; trailCount--) {
            buf.append("&nbsp;");
        }
        return buf.toString();
    }

}
