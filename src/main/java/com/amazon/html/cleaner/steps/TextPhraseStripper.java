/*
 * Deletes each UNESCAPED_ENTITIES string from every text node gathered by the HtmlCleaner walk,
 * rewriting each node's text.
 */
package com.amazon.html.cleaner.steps;

import com.amazon.epub.clean.EpubConstants;

import java.util.List;

import org.jsoup.nodes.TextNode;

public class TextPhraseStripper implements CleanupStep {

    @Override
    public void clean(HtmlDocument htmlDocument) {
        List<TextNode> textNodes = htmlDocument.getTextNodes();
        for (TextNode node : textNodes) {
            stripPhrases(node);
        }
        // Clearing the shared list keeps these nodes from being stripped again.
        textNodes.clear();
    }

    private void stripPhrases(TextNode node) {
        String text = node.getWholeText();
        for (String entity : EpubConstants.UNESCAPED_ENTITIES) {
            text = text.replace(entity, "");
            node.text(text);
        }
    }

}
