/*
 * For language2 "JA", and only when getHeight() is true, wraps selected characters of spans set in
 * one of three fonts in inner spans whose inline style rotates them by 180 degrees. Static sets
 * list the code points for each font-family name, and a two-entry table supplies the opening tag
 * for each wrap. The visitor's head picks the set from the span's font family and rebuilds the
 * span's content as escaped text with those characters wrapped.
 */
package com.amazon.conversion.processing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import com.amazon.docx.postprocess.ConversionConstants;
import com.amazon.docx.postprocess.EpubHtmlProcessor;

public class SymbolGlyphWrapper extends PostProcessTask {
    private static final HashSet<Integer> CAMBRIA_MATH_CODES = new HashSet<Integer>();
    private static final HashSet<Integer> WINGDINGS_CODES = new HashSet<Integer>();
    private static final HashSet<Integer> WINGDINGS2_CODES = new HashSet<Integer>();
    /**
     * Keyed by the exact captured font-family name, so a style naming any other family, or the
     * same name in different case, is skipped.
     */
    private static final HashMap<String, HashSet> FONT_CODE_SETS = new HashMap<String, HashSet>();
    /**
     * Both entries carry the same three declarations in a different order. The boolean key is the
     * alternating state used in wrapCodePoints.
     */
    private static final HashMap<Boolean, String> WRAPPER_SPANS = new HashMap<Boolean, String>();
    static {
        CAMBRIA_MATH_CODES.add(10102);
        CAMBRIA_MATH_CODES.add(10103);
        CAMBRIA_MATH_CODES.add(10104);
        CAMBRIA_MATH_CODES.add(10105);
        CAMBRIA_MATH_CODES.add(10106);
        CAMBRIA_MATH_CODES.add(10107);
        CAMBRIA_MATH_CODES.add(10108);
        CAMBRIA_MATH_CODES.add(10109);
        CAMBRIA_MATH_CODES.add(10110);
        CAMBRIA_MATH_CODES.add(10111);

        WINGDINGS_CODES.add(9742);
        WINGDINGS_CODES.add(9986);
        WINGDINGS_CODES.add(9679);
        WINGDINGS_CODES.add(9990);
        WINGDINGS_CODES.add(9993);
        WINGDINGS_CODES.add(9999);
        WINGDINGS_CODES.add(9985);
        WINGDINGS_CODES.add(8987);
        WINGDINGS_CODES.add(9000);

        WINGDINGS2_CODES.add(9988);
        WINGDINGS2_CODES.add(9743);

        FONT_CODE_SETS.put("Cambria Math", CAMBRIA_MATH_CODES);
        FONT_CODE_SETS.put("Wingdings", WINGDINGS_CODES);
        FONT_CODE_SETS.put("Wingdings 2", WINGDINGS2_CODES);

        WRAPPER_SPANS.put(false,
                "<span style=\"-webkit-transform: rotate(-180deg);-webkit-writing-mode: initial;" +
                "letter-spacing: initial\">");
        WRAPPER_SPANS.put(true,
                "<span style=\"-webkit-writing-mode: initial;-webkit-transform: rotate(-180deg);" +
                "letter-spacing: initial\">");
    }

    public SymbolGlyphWrapper(Document document, String type, String language, String label, String filebase) {
        super(document, type, language, label, filebase);
    }

    /**
     * Wraps symbol font glyphs in spans that rotate them by 180 degrees.
     * The following steps are performed:
     * 1. Walk through the document and look for spans in the font face covered in the supported symbol families.
     * 2. Walk through the text content of the node once again, and check if it contains a codepoint covered in the
     *    supported symbol set.
     * 3. If it does, then wrap the codepoint in spans with rotate transformations.
     */
    @Override
    public void getWidth() {

        // Returns early, leaving the document unchanged, unless both conditions hold.
        if (!"JA".equals(language2) || !getHeight()) {
            return;
        }

        NodeTraversor.traverse(new NodeVisitor() {

            // The new content is built from the string collectText returns and set with html, so
            // any child markup the span had is replaced by that text plus the wrapper spans. For
            // example, "aXbY" with X and Y in the set gives a, then X in the false-keyed span,
            // then b, then Y in the true-keyed span.
            private void wrapCodePoints(Node currNode, HashSet<Integer> referenceSet) {
                StringBuilder builder = new StringBuilder();
                if (currNode instanceof Element) {
                    Element currElement = (Element)currNode;
                    String nodetext = EpubHtmlProcessor.collectText(currNode);
                    int length = nodetext.length();
                    // first codepoint met uses the spans with state equal to false,
                    // the state alternates afterwards
                    Boolean state = false;
                    for (int i = 0; i < length; i++) {
                        // codePointAt is tested but charAt is appended; every listed code is below
                        // 0x10000, so a match is always a single char.
                        if (referenceSet.contains(Character.codePointAt(nodetext, i))) {
                            builder.append(WRAPPER_SPANS.get(state));
                            // Escaping is needed because the builder is parsed as HTML, where a
                            // literal < in the text would otherwise start a tag.
                            appendEscaped(builder, nodetext.charAt(i));
                            builder.append("</span>");
                            state = !state;
                        } else {
                            appendEscaped(builder, nodetext.charAt(i));
                        }
                    }
                    currElement.html(new String(builder));
                }
            }

            private void appendEscaped(StringBuilder builder, char c) {
                switch (c) {
                    case '&':
                        builder.append("&amp;");
                        break;
                    case '<':
                        builder.append("&lt;");
                        break;
                    case '>':
                        builder.append("&gt;");
                        break;
                    default:
                        builder.append(c);
                }
            }

            @Override
            public void head(Node currNode, int depth) {
                if (currNode.nodeName().equals("span") &&
                        currNode.hasAttr("style")) {
                    String style = currNode.attr("style");
                    Matcher fontFamilyMatcher = ConversionConstants.fontFamilyPattern.matcher(style);
                    // Text and other non-span nodes fail the name test, so only span elements are
                    // rewritten.
                    if (fontFamilyMatcher.find() && FONT_CODE_SETS.containsKey(fontFamilyMatcher.group(1))) {
                        wrapCodePoints(currNode, FONT_CODE_SETS.get(fontFamilyMatcher.group(1)));
                    }
                }
            }

            @Override
            public void tail(Node node, int depth) {
                ;
            }

        }, document);
    }

}
