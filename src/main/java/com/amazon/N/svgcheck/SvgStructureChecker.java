package com.amazon.N.svgcheck;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SVG pattern checks on an html document.
 *
 */
public class SvgStructureChecker {
    /**
     * input html file
     */
    private Document document = null;

    /**
     * constructor
     */
    public SvgStructureChecker(Document document) {
        this.document = document;
    }

    /**
     * Check if there is svg tag existing. If there is svg tag, check whether it is valid svg tag or not.
     *
     * @return
     * Each svg tag must follow below pattern:
     * 1. An external img link:
     * e.g  <svg viewBox='0 0 900 900' height='0.9in' width='0.9in'>
     * <image xmlns:xlink='http://www.w3.org/1999/xlink' height='900' width='900'
     * xlink:href='images/cover.jpg'></image>
     * </svg>
     * 2. The image may be accompanied by links:
     * <svg ...>
     * <image ...></image>
     * <a xlink:href='...'>
     * <rect x='0' y='0' width='1' height='1'
     * fill='#000000'
     * fill-opacity='0' />
     * </a>
     * </svg>
     * <p/>
     * Under body there may be at most one svg and at most one div holding one svg:
     * <div>
     * <svg></svg>
     * </div>
     * <svg></svg>
     */
    public com.amazon.css.encoding.SvgMatchResult checkSvgPattern() throws XPathExpressionException {
        XPath xPath = XPathFactory.newInstance().newXPath();
        String path = "//svg";
        // Matches only unprefixed svg elements, at any depth under the root.
        NodeList svgs = (NodeList)xPath.evaluate(path,  document.getDocumentElement(), XPathConstants.NODESET);

        if (svgs.getLength() > 0) {
            // Body is looked up by exact tag name, while the child checks below compare names
            // ignoring case.
            NodeList bodyList = document.getElementsByTagName("body");
            // body must appear and only appear once
            if (bodyList.getLength() != 1) {
                // A document with svg but no body, or with several bodies, counts as a mismatch.
                return com.amazon.css.encoding.SvgMatchResult.SVG_WITH_PATTERN_MISMATCH;
            } else {
                return checkBodyContent(bodyList.item(0));
            }
        } else {
            return com.amazon.css.encoding.SvgMatchResult.NO_SVG_TAG_FOUND;
        }
    }

    /**
     * check all content existed in body, each of below tags could occur at most once under body
     *
     * @param bodyDocument html document node
     * @return SVG_WITH_PATTERN_MATCH if body only has below tags, NO_SVG_TAG_FOUND if it has none of them,
     * else SVG_WITH_PATTERN_MISMATCH
     * 0.Empty string is allowed
     * 1.                    <svg></svg>
     * 2.                    <div><svg></svg></div>
     *
     */

    private com.amazon.css.encoding.SvgMatchResult checkBodyContent(Node bodyDocument) {
        boolean divFound = false;
        boolean svgFound = false;
        NodeList nodes = bodyDocument.getChildNodes();

        // The first disallowed node ends the scan; the div and svg flags limit each kind to one
        // occurrence.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node childNode = nodes.item(i);
            if ("div".equalsIgnoreCase(childNode.getNodeName())) {
                if (divFound) {
                    return com.amazon.css.encoding.SvgMatchResult.SVG_WITH_PATTERN_MISMATCH;
                }
                divFound = true;
                // A div is also required to hold exactly one svg, so an empty div is a mismatch.
                int result = checkDivContent(childNode);
                if (result == 1) {
                    return com.amazon.css.encoding.SvgMatchResult.SVG_WITH_PATTERN_MISMATCH;
                }
            } else if ("svg".equalsIgnoreCase(childNode.getNodeName())) {
                if (svgFound) {
                    return com.amazon.css.encoding.SvgMatchResult.SVG_WITH_PATTERN_MISMATCH;
                }
                svgFound = true;
                int result = checkSvgContent(childNode);
                if (result == 1) {
                    return com.amazon.css.encoding.SvgMatchResult.SVG_WITH_PATTERN_MISMATCH;
                }
            } else if (childNode.getNodeType() == Node.TEXT_NODE) { //e.g. empty space " "
                // Line breaks are stripped before the blank test, so text made only of spaces and
                // newlines passes.
                if (!StringUtils.isBlank(childNode.getTextContent().replaceAll("[\r\n]", ""))) {
                    return com.amazon.css.encoding.SvgMatchResult.SVG_WITH_PATTERN_MISMATCH;
                }
            } else {
                // Comments, other elements and any other node type all count as a mismatch.
                return com.amazon.css.encoding.SvgMatchResult.SVG_WITH_PATTERN_MISMATCH;
            }
        }
        // An empty or whitespace-only body reports NO_SVG_TAG_FOUND even though checkSvgPattern
        // found an svg elsewhere.
        return (!divFound && !svgFound) ? com.amazon.css.encoding.SvgMatchResult.NO_SVG_TAG_FOUND
                : com.amazon.css.encoding.SvgMatchResult.SVG_WITH_PATTERN_MATCH;
    }

    /**
     * check all content existed in div, below tag under div
     *
     * @param divDocument html document node
     * @return If the document content is invalid, return 1, else 2.
     * 0.                    <svg>xxx</svg>
     */
    private int checkDivContent(Node divDocument) {
        boolean found = false;
        NodeList nodes = divDocument.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            Node childNode = nodes.item(i);
            if ("svg".equalsIgnoreCase(childNode.getNodeName())) {
                if (found) {
                    return 1;
                }
                found = true;
                int result = checkSvgContent(childNode);
                if (result == 1) {
                    return 1;
                }
            } else if (childNode.getNodeType() == Node.TEXT_NODE) {
                if (!StringUtils.isBlank(childNode.getTextContent().replaceAll("[\r\n]", ""))) {
                    return 1;
                }
            } else {
                return 1;
            }
        }
        // A div with only whitespace is invalid because exactly one svg is required.
        return (!found) ? 1 : 2;
    }

    /**
     * check all the subtags of svg, image, text and a are allowed.
     * <p/>
     * Pattern 1: img link svg structure:
     *
     * <svg viewBox='0 0 900 900' width='0.94in' height='1.2in'>
     * <image xmlns:xlink='http://www.w3.org/1999/xlink' width='900' height='900' xlink:href='images/321.jpg'>
     * </image>
     * </svg>
     *
     * validate all thie subtags in the document
     * allow:
     * 1. blank txt
     * 2. a tag
     * 3. image tag
     *
     * @param svgDocument html document node
     * @return If the document content is invalid, return 1, else 2.
     * 0.<image></image> is required, must declare once
     * 1.text is allowed only if it is blank
     */
    private int checkSvgContent(Node svgDocument) {
        // Only 0 and 1 are used; the image may appear once, before or after any links.
        int function = 0; // image svg structure: 0-no image yet; 1-image found
        NodeList nodes = svgDocument.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node childNode = nodes.item(i);
            if ("image".equalsIgnoreCase(childNode.getNodeName())) {
                if (function == 1) {
                    return 1;
                }
                function = 1;
                int result = checkTextOnlyContent(childNode);
                if (result == 1) {
                    return 1;
                }
            } else if (childNode.getNodeType() == Node.TEXT_NODE) {
                if (!StringUtils.isBlank(childNode.getTextContent().replaceAll("[\r\n]", ""))) {
                    return 1;
                }
            } else if ("a".equalsIgnoreCase(childNode.getNodeName())) {
                // Any number of links is allowed, each checked for a single rect.
                int result = checkLinkContent(childNode);
                if (result == 1) {
                    return 1;
                }
            } else {
                return 1;
            }
        }
        // An svg without an image is invalid even when it holds valid links.
        return (function == 0) ? 1 : 2;
    }

    /**
     * check all the content inside a link: exactly one rect and blank txt are allowed, nothing else
     *
     * @return If the document content is invalid, return 1, else 2.
     */
    private int checkLinkContent(Node linkDocument) {
        boolean found = false;
        NodeList nodes = linkDocument.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            Node childNode = nodes.item(i);
            if ("rect".equalsIgnoreCase(childNode.getNodeName())) {
                if (found) {
                    return 1;
                }
                found = true;
                int result = checkTextOnlyContent(childNode);
                if (result == 1) {
                    return 1;
                }
            } else if (childNode.getNodeType() == Node.TEXT_NODE) { // only allow txt
                if (!StringUtils.isBlank(childNode.getTextContent().replaceAll("[\r\n]", ""))) {
                    return 1;
                }
            } else {
                return 1;
            }
        }
          // A link must hold exactly one rect.
          return (!found) ? 1 : 2;
    }

    /**
     * check the node only holds blank text
     * @return If the document content is invalid, return 1, else 2.
     */
    private int checkTextOnlyContent(Node textDocument) {
        // Attributes are not child nodes, so image or rect attributes are never checked here.
        NodeList nodes = textDocument.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            Node childNode = nodes.item(i);
            if (childNode.getNodeType() == Node.TEXT_NODE) {
                if (!StringUtils.isBlank(childNode.getTextContent().replaceAll("[\r\n]", ""))) {
                    return 1;
                }
            } else {
                return 1;
            }
        }
         return 2;
    }
}
