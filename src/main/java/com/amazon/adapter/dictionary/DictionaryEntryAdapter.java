/*
 * Turns one dictionary entry element into a DictionaryEntry, registered on the shared
 * RenderContext where the term adapter later collects it. The entry holds the trimmed headword and
 * the values of its idx:iform inflections, and the element's text is appended to the output.
 */
package com.amazon.adapter.dictionary;

import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.model.dictionary.DictionaryEntry;
import com.amazon.error.CheckedLoggingException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DictionaryEntryAdapter extends DictionaryAdapter {

    public DictionaryEntryAdapter(StyledNode element, NodeRendererFactory renderers, RenderContext context) {
        super(element, renderers, context);
    }

    @Override
    public void run() throws CheckedLoggingException {
        // An element with no child nodes skips the inherited run and only registers its entry; its
        // text content is then empty, so nothing is appended and the inflection list is empty.
        if (element.getNode().getChildNodes().getLength() == 0) {
            processPreamble();
        } else {
            super.run();
        }
    }

    @Override
    public void processPreamble() throws CheckedLoggingException {
        // The value attribute takes precedence over the text: value=" run " with text "Run!" gives
        // headword "run", while the untrimmed "Run!" is what gets appended.
        String headword = element.getAttributes().get("value");
        String rawHeadword = element.getNode().getTextContent();
        if (headword == null) {
            headword = rawHeadword;
        }
        headword = headword.trim();
        List<String> inflections = collectInflections(headword, element.getNode().getChildNodes());

        if (!rawHeadword.isEmpty()) {
            appendText(rawHeadword);
        }

        context.addDictionaryEntry(new DictionaryEntry(headword, inflections));
    }

    private List<String> collectInflections(String lookupId, NodeList nodeList) {
        List<String> inflections = new ArrayList<>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node == null) {
                continue;
            }
            // Only direct idx:infl children that have children are scanned, and within them only
            // direct idx:iform children count; an idx:iform with value " ran " adds "ran". One
            // without a value attribute makes getNamedItem return null and the chain throw.
            if (node.getNodeName().equals("idx:infl") &&
                node.getChildNodes().getLength() > 0) {
                NodeList entryNodes = node.getChildNodes();
                for (int j = 0; j < entryNodes.getLength(); j++) {
                    Node child = entryNodes.item(j);
                    if (child.getNodeName().equals("idx:iform")) {
                        inflections.add(child.getAttributes().getNamedItem("value").getNodeValue().trim());
                    }
                }
            }
        }
        return inflections;
    }

}
