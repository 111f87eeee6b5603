/*
 * Keeps horizontally set text intact inside vertical documents. When vertical is true, the DOM
 * pass finds runs whose eastAsianLayout vert attribute is 1, replaces their first text element
 * with a w:t holding a random UUID, and records the escaped original text. The jsoup pass, which
 * also runs only when vertical is true, puts that text back wherever a UUID appears in a span's
 * inner HTML and adds the horizontal text-combine style to that span. Both passes must get the
 * same vertical flag on the same instance, or placeholders remain in the output.
 */
package com.amazon.e.markup.convert;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.amazon.e.markup.HtmlTags;
import com.amazon.e.markup.WmlTags;
import com.amazon.e.markup.exception.ConversionException;

public class VerticalTextConverter implements DocumentConverter {

    private static final Logger LOGGER = Logger
            .getLogger(VerticalTextConverter.class);
    /**
     * Maps each UUID to escaped run text; it is filled only when the DOM pass runs with vertical
     * set to true.
     */
    private final Map<String, String> placeholders = new HashMap<String, String>();
    private static final String STYLE = "style";

    @Override
    public void prepareDocument(Document document, boolean vertical)
            throws ConversionException {
        if (vertical) {
            convertVerticalRuns(document);
        }
    }

    @Override
    public void prepareDocument(org.jsoup.nodes.Document htmlDocument, boolean vertical) {

        // This matches the DOM pass, which records placeholders only for vertical documents.
        if (!vertical) { return; }

        if (!placeholders.isEmpty()) {
            LOGGER.info("Replacing placeholders placed for horizontal text in vertical document now...");
            Elements spans = htmlDocument.getElementsByTag(HtmlTags.SPAN);
            for (Element span: spans) {
                String html = span.html();
                boolean changed = false;
                for (Entry<String, String> entry: placeholders.entrySet()) {
                    if (html.contains(entry.getKey())) {
                        changed = true;
                        html = html.replace(entry.getKey(), entry.getValue());
                    }
                }
                if (changed) {
                    span.html(html);

                    // The combine declaration is placed first. For example, an existing style of
                    // color:red becomes -webkit-text-combine:horizontal;color:red.
                    String style = HtmlTags.COMBINE_HORIZONTAL_STYLE;
                    if (span.hasAttr(STYLE)) {
                        style += span.attr(STYLE);
                    }
                    span.attr(STYLE, style);
                }
            }
        }
    }

    private void convertVerticalRuns(Document document)
            throws ConversionException {
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        try {
            org.w3c.dom.Element docEl = document.getDocumentElement();
            // The path is absolute, so only runs directly inside paragraphs that are children of
            // body are considered.
            String strXpath = "/document/body/p/r";
            NodeList runs = (NodeList) xpath.evaluate(strXpath, docEl,
                    XPathConstants.NODESET);
            for (int i = 0; i < runs.getLength(); i++) {
                org.w3c.dom.Element run = (org.w3c.dom.Element) runs.item(i);
                strXpath = "rPr/eastAsianLayout/@vert";
                // The attribute is compared as a string, so only the exact value 1 qualifies.
                if ("1".equals(xpath.evaluate(strXpath, run,
                        XPathConstants.STRING))) {
                    // NODE evaluation returns the first match in document order, so only the run's
                    // first t child is replaced.
                    strXpath = "t";
                    Node node = (Node) xpath.evaluate(strXpath, run,
                            XPathConstants.NODE);
                    if (node != null) {
                        org.w3c.dom.Element oTagNode = (org.w3c.dom.Element)node;
                        org.w3c.dom.Element child = document.createElement(WmlTags.WT);
                        String placeHolderTag = UUID.randomUUID().toString();
                        //Put the original string against the placeholder
                        placeholders.put(placeHolderTag, Entities.escape(oTagNode.getTextContent()));
                        child.setNodeValue(placeHolderTag);
                        child.setTextContent(placeHolderTag);
                        run.insertBefore(child, oTagNode);
                        run.removeChild(oTagNode);
                    }
                    run.normalize();
                }
            }
        } catch (XPathExpressionException e) {
            // XPath errors are wrapped so that callers only have to handle ConversionException.
            throw new ConversionException(e);
        }
    }

}
