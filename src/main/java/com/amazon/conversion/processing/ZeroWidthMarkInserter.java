package com.amazon.conversion.processing;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Inserts markers based on a unique sequence of characters.
 * We replace every instance of the character sequence in the text nodes with the same sequence with a zero-width
 * non-breaking space in the middle.
 */
public class ZeroWidthMarkInserter extends PostProcessTask {
    private static final Logger log = LogManager.getLogger(ZeroWidthMarkInserter.class);

    // script code range

    private static final int INDIC_RANGE_START = 0x0B80;

    private static final int INDIC_RANGE_END = 0x0BFF;

    private static final int FIRST_MARK_CHAR = 0x0BB2; // TAMIL LETTER LA 

    private static final int SECOND_MARK_CHAR = 0x0BB3; // TAMIL LETTER LLA 

    private static final int THIRD_MARK_CHAR = 0x0BA9; // TAMIL LETTER NNNA 

    private static final int FOURTH_MARK_CHAR = 0x0BA3; // TAMIL LETTER NNA 

    private static final int SIGN_AFTER_CHAR = 0x0BCD; // TAMIL SIGN VIRAMA 

    private static final int FINAL_MARK_CHAR = 0x0BC8; // TAMIL VOWEL SIGN AI 

    private static final char ZERO_WIDTH_NBSP = 0xFEFF;

    public ZeroWidthMarkInserter(Document document, String type, String language, String label, String filebase) {
        super(document, type, language, label, filebase);
    }

    /**
     * Insert zero width chars in each textContent with 4 specific sequences of codepoints.
     * Sequence of 4 codepoints cp1, cp2, cp3, cp4 is replaced with cp1, cp2, ZERO_WIDTH_NBSP, cp3, cp4
     * @param textNodeList list of document text nodes.
     */
    private static void insertMarksInTextNodes(List<Node> textNodeList) {
        if (textNodeList == null || textNodeList.isEmpty()) {
            return;
        }

        for (int span = 0; span < textNodeList.size(); span++) {
            TextNode originalTextNode = (TextNode)textNodeList.get(span);
            String textContent = originalTextNode.getWholeText();
            String outputString = insertZeroWidthMarks(textContent);
            // Each text node is replaced with a new TextNode even when nothing changed; parent
            // position is kept by replaceWith.
            TextNode replacementTextNode = new TextNode(outputString);                            
            originalTextNode.replaceWith(replacementTextNode);
        }
    }

    private static String insertZeroWidthMarks(String nodeText) {
        StringBuilder outputStringBuilder = new StringBuilder();

        // Each match uses up four chars, so matches never overlap; "start + 3 < length" makes sure
        // four chars remain before codePointAt reads them.
        for (int start = 0, end = nodeText.length(); start < end; ) {
            if (start + 3 < nodeText.length() &&
                    matchesMarkSequence(nodeText, start)) {
                outputStringBuilder.append(nodeText.charAt(start++));
                outputStringBuilder.append(nodeText.charAt(start++));
                // The mark goes between the virama and the third letter: for LA, VIRAMA, x, AI the
                // output is LA, VIRAMA, U+FEFF, x, AI.
                outputStringBuilder.append(ZERO_WIDTH_NBSP);
                outputStringBuilder.append(nodeText.charAt(start++));
                outputStringBuilder.append(nodeText.charAt(start++));
            } else {
                outputStringBuilder.append(nodeText.charAt(start++));
            }
        }

        return outputStringBuilder.toString();
    }

    /**
     * Checks that the input code point is within the range that script of type Indic is available
     * and is a unicode identifier character.
     * @param codePoint codepoint of the character to be tested.
     * @return true if validation is successful, false otherwise.
     */
    private static boolean isScriptCodePoint(final int codePoint) {
        return Character.isValidCodePoint(codePoint)
                && codePoint >= INDIC_RANGE_START && codePoint <= INDIC_RANGE_END &&
                java.lang.Character.isUnicodeIdentifierPart(codePoint);
    }

    /**
     * Checks if the four code points starting at the given index form the mark sequence. For speed:
     * first all 4 characters are checked for being script characters, then the single values are checked.
     * @param nodeText string that is being derived from node.
     * @param start start index.
     * @return true if matches, false otherwise
     */
    private static boolean matchesMarkSequence(String nodeText, int start) {
        if (start < 0) {
            return false;
        }
        final int startCharacter1 = nodeText.codePointAt(start);
        final int startCharacter2 = nodeText.codePointAt(start + 1);
        final int startCharacter3 = nodeText.codePointAt(start + 2);
        final int startCharacter4 = nodeText.codePointAt(start + 3);

        // All four must be Tamil identifier characters, so any Tamil letter or sign is accepted in
        // the third position.
        if (!isScriptCodePoint(startCharacter1) || !isScriptCodePoint(startCharacter2) ||
                !isScriptCodePoint(startCharacter3) || !isScriptCodePoint(startCharacter4)) {
            return false;
        }

        // We currently match our target sequence based on 
        // 1. Indic range chars
        // 2. 1st char within one of the specified values
        // 3. 2nd char must be SIGN_AFTER_CHAR
        // 4. 4th char must be FINAL_MARK_CHAR

        if ((startCharacter1 != FIRST_MARK_CHAR && startCharacter1 != SECOND_MARK_CHAR 
                && startCharacter1 != THIRD_MARK_CHAR && startCharacter1 != FOURTH_MARK_CHAR) 
                || startCharacter2 != SIGN_AFTER_CHAR || startCharacter4 != FINAL_MARK_CHAR) {
            return false;
        }
        return true;
    }

    /**
     * Traverses through all the nodes of the provided document and checks for text nodes that exist and not
     * just blank text. If found, this candidate text node is added to a list of text nodes, in which
     * the marks are then inserted.
     */
    @Override
    public void getWidth() {

        final ArrayList<Node> textNodeList = new ArrayList<Node>();

        NodeTraversor.traverse(new NodeVisitor() {

            @Override
            public void head(Node node, int depth) {
                if(node != null) {                      
                    if (node.nodeName().equals("#text")) {
                        TextNode textNode = (TextNode) node;
                        if (!textNode.isBlank()) {                          
                            // Nodes are collected first and replaced after traversal, since
                            // replacing nodes while traversing would change the tree being walked.
                            textNodeList.add(node);
                        }
                    }
                }
            }

            @Override
            public void tail(Node node, int depth) {
                ;
            }
        }, document);

        insertMarksInTextNodes(textNodeList);
    }
}
