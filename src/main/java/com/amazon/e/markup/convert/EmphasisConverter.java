/*
 * Marks emphasized Word runs in two passes that share the placeholders map. The DOM pass finds
 * each w:em inside a run's properties, replaces the text of every w:t in that run with a random
 * UUID, and records HTML for a styled span that holds the escaped original text. Once that DOM has
 * become HTML, the jsoup pass searches each span's inner HTML for those UUIDs and substitutes the
 * recorded markup. The DOM pass must therefore run first, on the same instance.
 */
package com.amazon.e.markup.convert;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.amazon.e.markup.HtmlTags;
import com.amazon.e.markup.WmlTags;

public class EmphasisConverter implements DocumentConverter {

    private static final Logger LOGGER = Logger
            .getLogger(EmphasisConverter.class);
    /**
     * Maps each UUID placeholder to the span markup that replaces it. It is filled by the DOM pass
     * and read by the HTML pass, and it is only ever added to, so entries last for the lifetime of
     * the instance.
     */
    private final Map<String, String> placeholders = new HashMap<String, String>();

    private static final String[] EMPHASIS_STYLES = { "dot", "none", "circle" };

    @Override
    public void prepareDocument(Document document, boolean vertical) {
        // The node list is live, but the loop only changes text content, so its length stays fixed
        // while iterating.
        final NodeList oNodeList = document.getElementsByTagName(WmlTags.EM);
        for (int i = 0; i < oNodeList.getLength(); i++) {
            //Handle the emphasis
            Node node = oNodeList.item(i);
            Node parent = node.getParentNode();
            //loop through the EMPHASIS style and map the nodeValue to one of the style
            String styleValue = node.getAttributes().getNamedItem(WmlTags.VAL).getNodeValue();
            LOGGER.info("Emphasis found with value : " + styleValue);
            // This is the default for values not in EMPHASIS_STYLES. For example, dot becomes
            // -webkit-text-emphasis-style:dot, while an unlisted value keeps none.
            String placeholderTagStart = "<span style='-webkit-text-emphasis-style:none'>";
            for (String style: EMPHASIS_STYLES) {
                if (style.equals(styleValue)) {
                    placeholderTagStart = "<span style='-webkit-text-emphasis-style:" + style + "'>";
                }
            }

            // Only a w:em directly under w:rPr whose parent is a w:r is converted; emphasis found
            // anywhere else is logged and left unchanged.
            if (WmlTags.RPR.equals(parent.getNodeName())) {
                parent = parent.getParentNode();
                if (WmlTags.R.equals(parent.getNodeName())) {
                    NodeList oChildren = parent.getChildNodes();
                    for (int k = 0; k < oChildren.getLength(); k++) {
                        Node child = oChildren.item(k);
                        // Each w:t of the run gets its own placeholder, so a run with two text
                        // elements yields two separate spans.
                        if (WmlTags.WT.equals(child.getNodeName())) {
                            //Found a text element of the run - replace its text with a placeholder
                            final String placeHolderTag = UUID.randomUUID().toString();
                            // The text is escaped because the second pass inserts this value into
                            // the span as raw HTML.
                            placeholders.put(placeHolderTag, placeholderTagStart + Entities.escape(child.getTextContent()) + "</span>");
                            LOGGER.info("Added emphasis string " + placeHolderTag + " to the document");
                            child.setTextContent(placeHolderTag);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void prepareDocument(
            org.jsoup.nodes.Document htmlDocument, boolean vertical) {
        if (placeholders.isEmpty()) {
            return;
        }
        final Elements spans = htmlDocument.getElementsByTag(HtmlTags.SPAN);
        if (spans != null) {
            final int length = spans.size();
            for (int i = 0; i < length; i++) {
                // Only span elements are searched, so a placeholder is replaced only if the HTML
                // rendering put its text inside a span.
                String html = spans.get(i).html();
                boolean changed = false;
                for (Entry<String, String> entry: placeholders.entrySet()) {
                    if (html.contains(entry.getKey())) {
                        changed = true;
                        html = html.replace(entry.getKey(), entry.getValue());
                    }
                }
                // Setting the inner HTML reparses the string, turning the stored markup into real
                // elements; spans with no match are not rewritten.
                if (changed) {
                    spans.get(i).html(html);
                }
            }
        }
    }

}
