/*
 * Rewrites characters in text that sits directly inside a styled span whose font family is one of
 * two symbol fonts, swapping each listed code point for its mapped one. A static table keyed by
 * exact font-family name selects the code-point map. The visitor's head does the lookup and
 * rewrite for each text node, and tail does nothing.
 */
package com.amazon.conversion.processing;

import java.util.HashMap;
import java.util.regex.Matcher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import com.amazon.docx.postprocess.ConversionConstants;
import com.amazon.docx.postprocess.EpubHtmlProcessor;

public class SymbolFontReplacer extends PostProcessTask {

    private static final Logger log = LogManager.getLogger(SymbolFontReplacer.class);

    private static final HashMap<Integer, Integer> WINGDINGS_MAP = new HashMap<Integer, Integer>();
    private static final HashMap<Integer, Integer> WINGDINGS2_MAP = new HashMap<Integer, Integer>();
    /**
     * Keys must equal the captured font-family group exactly, including case and spacing, so the
     * two names are separate entries with separate maps.
     */
    private static final HashMap<String, HashMap<Integer, Integer>> FONT_CHAR_MAPS =
            new HashMap<String, HashMap<Integer, Integer>>();
    static {
        WINGDINGS_MAP.put(61480, 9742);
        WINGDINGS_MAP.put(61474, 9986);
        WINGDINGS_MAP.put(61548, 9679);
        WINGDINGS_MAP.put(61481, 9990);
        WINGDINGS_MAP.put(61482, 9993);
        WINGDINGS_MAP.put(61473, 9999);
        WINGDINGS_MAP.put(61475, 9985);
        WINGDINGS_MAP.put(61494, 8987);
        WINGDINGS_MAP.put(61495, 9000);

        WINGDINGS2_MAP.put(61477, 9988);
        WINGDINGS2_MAP.put(61479, 9743);

        FONT_CHAR_MAPS.put("Wingdings", WINGDINGS_MAP);
        FONT_CHAR_MAPS.put("Wingdings 2", WINGDINGS2_MAP);
    }

    public SymbolFontReplacer(Document document, String type, String language, String label, String filebase) {
        super(document, type, language, label, filebase);
    }

    /**
     * Replaces symbol font characters with equivalent characters in supported font sets.
     * This is done as follows:
     * 1. Look for text nodes inside spans whose style names a symbol font with a known mapping.
     * 2. Replace every character of such a text that is in the font's mapping with its mapped
     *    character. Characters outside the mapping remain unchanged.
     */
    @Override
    public void getWidth() {
        log.info("Replacingunsupported font characters with its equivalent supported font character in document. URI: " +
                document.baseUri());

        NodeTraversor.traverse(new NodeVisitor() {

            // Walks UTF-16 indexes and replaces a char in place when its value is a key; for
            // example, 61480 becomes 9742. Every key and value in the tables is below 0x10000, so
            // each swap is one char for one char and the length never changes.
            private String mapChars(String nodetext, HashMap<Integer, Integer> referenceMap) {
                int length = nodetext.length();
                StringBuilder builder = new StringBuilder(nodetext);
                for (int i = 0; i < length; i++) {
                    if (referenceMap.containsKey(Character.codePointAt(builder, i))) {
                        builder.setCharAt(i, (char)referenceMap.get(Character.codePointAt(builder, i)).intValue());
                    }
                }
                return new String(builder);
            }

            @Override
            public void head(Node currNode, int depth) {
                if (currNode instanceof TextNode) {
                    Node parent = currNode.parent();
                    // Only the immediate parent is checked. Text in an element nested under the
                    // symbol-font span is remapped only if that element is itself such a span.
                    if (parent != null && parent.nodeName().equals("span") &&
                            parent.hasAttr("style")) {
                        String style = parent.attr("style");
                        Matcher fontFamilyMatcher = ConversionConstants.fontFamilyPattern.matcher(style);
                        // find takes the first font-family match in the style, and its group 1
                        // serves both as the lookup test and as the key for the map used.
                        if (fontFamilyMatcher.find() && FONT_CHAR_MAPS.containsKey(fontFamilyMatcher.group(1))) {
                            String nodetext = EpubHtmlProcessor.collectText(currNode);
                            ((TextNode)currNode).text(mapChars(nodetext, FONT_CHAR_MAPS.get(fontFamilyMatcher.group(1))));
                        }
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
