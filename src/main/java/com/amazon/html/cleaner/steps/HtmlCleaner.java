/*
 * Tidies one parsed HTML or XHTML document in place, in a fixed order. A single tree walk records
 * comments, self-closing candidates, a leading XML declaration or doctype, element ids, and text
 * nodes containing UNESCAPED_ENTITIES entries. Comments are then dropped or turned into
 * declarations, and a UTF-8 declaration is added when needed. Finally, XHTML gets its empty
 * elements expanded and its styles unescaped, or HTML gets its noframes unwrapped. The collected
 * text nodes go into the document's own list, which TextPhraseStripper later consumes.
 */
package com.amazon.html.cleaner.steps;

import com.amazon.epub.clean.EpubConstants;
import com.amazon.epub.clean.JsoupUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.DocumentType;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.nodes.XmlDeclaration;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;
import org.jsoup.select.NodeVisitor;

public class HtmlCleaner implements CleanupStep {

    /**
     * Set by the walk or by processComments and read by addXmlDeclaration, so a declaration is
     * added only when none was found.
     */
    private Boolean xmlDeclared = false;
    /**
     * Comments are only gathered during the walk and changed afterwards, so the tree is not
     * altered while it is being traversed.
     */
    private List<Comment> comments = new ArrayList<>();
    private Elements selfClosingElements = new Elements();

    @Override
    public void clean(HtmlDocument htmlDocument) {
        Document document = htmlDocument.getDocument();
        Boolean xhtml = htmlDocument.isXml();

        // Must run before processComments and addXmlDeclaration, since both rely on the fields
        // this walk fills.
        collectNodes(document, htmlDocument, xhtml);

        processComments();

        addXmlDeclaration(document, htmlDocument.isUtf8Fallback());

        if (xhtml) {
            expandEmptyElements();
            unescapeStyles(document);
        } else {
            unwrapNoframes(document);
        }
    }

    // Gathers comments, self-closing candidates and text nodes holding entity names,
    // and picks up a leading XML declaration or doctype.
    private void collectNodes(Document document, HtmlDocument htmlDocument, Boolean xhtml) {

        CleanerReport report = htmlDocument.getReport();
        // For a file with extension xml, in any case, only title and div are taken as self-closing
        // candidates.
        Boolean isXml = htmlDocument.getExtension().equalsIgnoreCase("xml");
        String path = htmlDocument.getPath();
        List<TextNode> textNodes = htmlDocument.getTextNodes();

        document.traverse(new NodeVisitor() {

            // A declaration or doctype counts only as a direct child of the document (depth 1)
            // seen before any element; the document node itself, named #document, does not count
            // as content.
            private boolean contentSeen = false;
            private boolean insideSvg = false;

            @Override
            public void head(Node node, int depth) {
                if (node instanceof Comment) {
                    comments.add((Comment) node);
                } else if (node instanceof XmlDeclaration && depth == 1 && !contentSeen) {
                    xmlDeclared = true;
                } else if (node instanceof Element) {
                    if (!node.nodeName().equals("#document")) {
                        contentSeen = true;
                    }
                    Element element = (Element) node;
                    report.recordElementIds(path, element);

                    // A candidate must be outside svg, in XHTML, and have a self-closing tag; e.g.
                    // an empty <div/> in an .xml file qualifies, while a <span/> there does not.
                    if (!insideSvg && xhtml && element.tag().isSelfClosing() && (!isXml || element.normalName().equals("title") || element.normalName().equals("div"))) {
                        selfClosingElements.add(element);
                    }
                    if (element.normalName().equals("svg")) {
                        insideSvg = true;
                    }
                } else if (node instanceof DocumentType && depth == 1 && !contentSeen) {
                    htmlDocument.setDoctype((DocumentType) node);
                } else if (node instanceof TextNode) {
                    TextNode curr = (TextNode) node;

                    for (String s : EpubConstants.UNESCAPED_ENTITIES) {
                        if (curr.getWholeText().contains(s)) {
                            textNodes.add(curr);
                        }
                    }
                }
            }

            @Override
            public void tail(Node node, int depth) {
                if (node instanceof Element) {
                    Element element = (Element) node;
                    if (element.normalName().equals("svg")) {
                        insideSvg = false;
                    }
                }
            }
        });
    }

    private void processComments() {
        for (Comment comment : comments) {
            // A comment whose data reads as an XML declaration is replaced by that declaration and
            // marks the document as declared; every other comment is deleted.
            if (comment.isXmlDeclaration() && comment.asXmlDeclaration() != null) {
                xmlDeclared = true;
                comment.replaceWith(comment.asXmlDeclaration());
            } else {
                comment.remove();
            }
        }
    }

    private void addXmlDeclaration(Document document, boolean utf8Fallback) {
        // Inserted at index 0 so it precedes any doctype and the root element.
        if (utf8Fallback && !xmlDeclared) {
            XmlDeclaration xmlDeclaration = new XmlDeclaration("xml", false);
            xmlDeclaration.attr("version", "1.0");
            xmlDeclaration.attr("encoding", StandardCharsets.UTF_8.name());
            document.insertChildren(0, xmlDeclaration);
        }
    }

    private void unescapeStyles(Document document) {
        Elements styles = document.select("style");
        for (Element style : styles) {
            // Serialising the style, unescaping entities and reparsing with the HTML parser turns
            // text such as p &gt; span back into p > span; the first style of the reparsed
            // document replaces the original.
            style.replaceWith(Jsoup.parse(Entities.unescape(style.outerHtml()), Parser.htmlParser()).selectFirst("style"));
        }
    }

    private void unwrapNoframes(Document document) {
        Elements noframes = document.select("noframes");
        // The content is taken as plain text and parsed as a body fragment, and its nodes are
        // inserted at the noframes element's own index in the parent, so their order is kept.
        for (Element noframe : noframes) {
            // Parse content of noframe as body fragment.
            Element body = Jsoup.parseBodyFragment(noframe.wholeText()).body();

            // Copy the parsed nodes to the parent of the original noframe tag.
            noframe.parent().insertChildren(noframe.siblingIndex(), body.childNodes());
            noframe.remove();
        }
    }

    private void expandEmptyElements() {
        for (Element e : selfClosingElements) {
            // Elements that gained children since the walk are left as they are.
            if (!e.childNodes().isEmpty()) {
                continue;
            }

            Element element = JsoupUtils.shallowCopy(e);

            // The copy from JsoupUtils.shallowCopy replaces the original only when its tag is not
            // self-closing.
            if (!element.tag().isSelfClosing()) {
                e.replaceWith(element);
            }
        }
    }

}
