/*
 * Replaces Word ruby annotations with HTML ruby markup in two passes linked by the placeholders
 * map. The DOM pass walks the tree depth-first from the root element. In each element it swaps
 * every direct w:ruby child for a w:t holding a random UUID, and records ruby markup built from
 * the run texts of w:rt and w:rubyBase. The jsoup pass then finds those UUIDs in the inner HTML of
 * spans and substitutes the recorded markup, so it must run after the DOM pass on the same
 * instance.
 */
package com.amazon.e.markup.convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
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

public class RubyConverter implements DocumentConverter {

    private static final Logger LOGGER = Logger
            .getLogger(RubyConverter.class);
    /**
     * Maps each UUID placeholder to HTML ruby markup. Entries are added by buildRubyMarkup and
     * only read later by the jsoup pass.
     */
    private final Map<String, String> placeholders = new HashMap<String, String>();

    @Override
    public void prepareDocument(Document document, boolean vertical) {
        convertRubyElements(document, document.getDocumentElement());
    }

    @Override
    public void prepareDocument(org.jsoup.nodes.Document htmlDocument, boolean vertical) {
        if (!placeholders.isEmpty()) {
            LOGGER.info("Replacing placeholder placed for Ruby now... Replacing the following # of constructs: " + placeholders.size());
            Elements spans = htmlDocument.getElementsByTag(HtmlTags.SPAN);
            if (spans != null) {
                int length = spans.size();
                for (int i = 0; i < length; i++) {
                    // Each span's inner HTML is checked against every stored key, and all
                    // placeholders found in one span are replaced before a single reparse.
                    String html = spans.get(i).html();
                    boolean changed = false;
                    for (Entry<String, String> entry: placeholders.entrySet()) {
                        if (html.contains(entry.getKey())) {
                            changed = true;
                            html = html.replace(entry.getKey(), entry.getValue());
                        }
                    }
                    if (changed) {
                        spans.get(i).html(html);
                    }
                }
            }
        }
    }

    private void convertRubyElements(Document document, org.w3c.dom.Element parent) {

        List<org.w3c.dom.Element> rubyElements = new LinkedList<org.w3c.dom.Element>();
        for (org.w3c.dom.Element element : getChildElements(parent)) {
            // Only direct children are checked here; ruby elements deeper in the tree are reached
            // by the recursive loop at the end.
            if (WmlTags.RUBY.equals(element.getNodeName())) {
                rubyElements.add(element);
            }
        }

        if (rubyElements.size() > 0) {
            // Replace ruby elements immediately and directly in parent element.
            // Keep track of ruby elements and build markup later.
            for (org.w3c.dom.Element rubyElement: rubyElements) {
                org.w3c.dom.Element child = document.createElement(WmlTags.WT);
                String rubyTag = UUID.randomUUID().toString();
                // The markup is built from rubyElement before it is detached, and it is keyed by
                // the same UUID that is written into the new w:t.
                buildRubyMarkup(rubyTag, rubyElement, placeholders);
                child.setNodeValue(rubyTag);
                child.setTextContent(rubyTag);
                // The new w:t takes the ruby element's place among its siblings, so the
                // placeholder text sits where the annotation was.
                parent.insertBefore(child, rubyElement);
                parent.removeChild(rubyElement);
            }
            parent.normalize();
        }

        // Look for ruby elements in all child elements.
        for (org.w3c.dom.Element element : getChildElements(parent)) {
            // The child list is read again after the replacements, so the inserted w:t elements
            // are visited instead of the removed ruby elements.
            convertRubyElements(document, element);
        }
    }

    private void buildRubyMarkup(String rubyTag,
            org.w3c.dom.Element ruby, Map<String, String> out) {
        NodeList alignments = ruby.getChildNodes();
        final List<String> rubyText = new ArrayList<String>();
        final List<String> baseText = new ArrayList<String>();
        if (alignments == null) {
            return;
        }
        // Any child other than w:rt or w:rubyBase is ignored; when several of either kind appear,
        // they all add to the same list.
        for (int i = 0, ln = alignments.getLength(); i < ln; ++i) {
            Node alignment = alignments.item(i);
            if (WmlTags.RT.equals(alignment.getNodeName())) {
                collectRubyText((org.w3c.dom.Element)alignment, rubyText);
            } else if (WmlTags.RUBY_BASE.equals(alignment.getNodeName())) {
                collectRubyText((org.w3c.dom.Element)alignment, baseText);
            }
        }
        // Example: base runs A and B with ruby runs a and b give
        // <ruby>A<rt>a</rt>B<rt>b</rt></ruby>. With zero runs of each kind, the result is
        // <ruby></ruby>.
        if (rubyText.size() == baseText.size()) {
            //Build markup that pairs each base text chunk with its own ruby text
            StringBuilder sb = new StringBuilder();
            sb.append("<ruby>");
            for (int i =0, ln = rubyText.size(); i < ln; ++i) {
                sb.append(baseText.get(i)).append("<rt>").append(rubyText.get(i)).append("</rt>");
            }
            sb.append("</ruby>");
            out.put(rubyTag, sb.toString());
            return;
        }
        // Counts differ: put all base text in one ruby and all ruby text in one rt
        StringBuilder sb = new StringBuilder();
        // Example: base runs A and B with a single ruby run x give <ruby>AB<rt>x</rt></ruby>.
        sb.append("<ruby>");
        for (String text : baseText) {
            sb.append(text);
        }
        sb.append("<rt>");
        for (String text : rubyText) {
            sb.append(text);
        }
        sb.append("</rt>");
        sb.append("</ruby>");
        out.put(rubyTag, sb.toString());
    }

    /**
     * Adds the escaped text of each w:r found below parent, in document order. It descends into
     * every element child, so runs wrapped in other elements are still found.
     */
    private void collectRubyText(org.w3c.dom.Element parent,
            List<String> output) {
        NodeList nl = parent.getChildNodes();
        for (int i = 0, ln = nl.getLength(); i < ln; ++i) {
            Node runNode = nl.item(i);
            if (WmlTags.R.equals(runNode.getNodeName())) {
                // getTextContent joins all descendant text, so a run with several w:t elements
                // yields a single entry.
                output.add(Entities.escape(runNode.getTextContent()));
            }
            if (runNode.getNodeType() == Node.ELEMENT_NODE) {
                collectRubyText((org.w3c.dom.Element)runNode, output);
            }
        }
    }
    
    /**
     * Returns a new list holding only element children, skipping text and other node types; later
     * DOM edits do not change the returned list.
     */
    private List<org.w3c.dom.Element> getChildElements(org.w3c.dom.Element parent) {
        List<org.w3c.dom.Element> elements = new ArrayList<org.w3c.dom.Element>();
        NodeList childNodes = parent.getChildNodes();
        for (int i = 0, len = childNodes.getLength(); i < len; ++i) {
            Node item = childNodes.item(i);
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                elements.add((org.w3c.dom.Element) item);
            }
        }
        return elements;
    }
    
}
