/*
 * For nodes whose display is table or inline-table, moves the first child element styled as a
 * table-header-group to the front and the first styled as a table-footer-group to the end, then
 * writes the style back. Children whose tag is a real table tag are never moved, so only other
 * elements styled as sections are reordered.
 */
package com.amazon.adapter.contentsimplifier;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.StyleProcessor;
import com.amazon.error.CheckedLoggingException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reorder headers and footer
 */
public class TableSectionSimplifier implements StyleProcessor {
    private static final Set<String> tableTags;
    private static final Set<String> tableDisplayValues;
    static {
        // Matched exactly against the child's tag name, so the comparison is case-sensitive; img
        // is included, so images are never treated as sections.
        String[] tmpTableTags = new String[] {
                "table",
                "thead",
                "tbody",
                "tr",
                "tfoot",
                "colgroup",
                "caption",
                "col",
                "td",
                "th",
                "img"};
        tableTags = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(tmpTableTags)));

        String[] tmpTableDisplayValues = new String[] {
                "inline-table",
                "table"
        };
        tableDisplayValues = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(tmpTableDisplayValues)));
    }

    @Override
    public void beforeChildren(StyledNode node) throws CheckedLoggingException {
    }

    @Override
    public void afterChildren(StyledNode node) throws CheckedLoggingException {
    }

    @Override
    public void apply(StyledNode node) throws CheckedLoggingException {
        String displayAttributeValue = node.getStyleMap().get("display");

        // Ignore non table elements .
        if (!tableDisplayValues.contains(displayAttributeValue)) {
            return;
        }
        reorderSections(node);
        node.applyToElement();
    }

    /**
     * Move the first header group to the start and the first footer group to the end.
     * Children with table tags are skipped.
     *
     * @param node contains style information
     * @throws CheckedLoggingException
     */
    private void reorderSections(StyledNode node) throws CheckedLoggingException {
        Node table = node.getNode();
        NodeList sectionList = table.getChildNodes();
        Node headerGroup = null;
        Node footerGroup = null;
        // Non-element children are skipped; the scan stops once both groups are found, so later
        // header or footer groups stay where they are.
        for (int pos = 0; pos < sectionList.getLength(); pos++) {
            Node child = sectionList.item(pos);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            StyledNode childHandler = new StyledNode(child);
            String displayValue = childHandler.getStyleMap().get("display");
            String tagName = childHandler.getTagName();
            if (!tableTags.contains(tagName)) {
                if ("table-header-group".equals(displayValue) && headerGroup == null) {
                    headerGroup = child;
                }
                if ("table-footer-group".equals(displayValue) && footerGroup == null) {
                    footerGroup = child;
                }
                if (headerGroup != null && footerGroup != null) {
                    break;
                }
            }
        }

        // The moves happen only after the scan, so the live child list is not changed while it is
        // being walked.
        moveHeaderToStart(table, headerGroup);
        moveFooterToEnd(table, footerGroup);

    }

    private void moveFooterToEnd(Node table, Node footerGroup) {
        if (footerGroup == null) {
            return;
        }
        // Detaching first and then appending puts the footer after every other child, including
        // trailing text nodes.
        table.removeChild(footerGroup);
        table.appendChild(footerGroup);
    }

    private void moveHeaderToStart(Node table, Node headerGroup) {
        if (headerGroup == null) {
            return;
        }
        table.removeChild(headerGroup);
        // Detaching first means the header goes before whatever child is first afterwards, which
        // may be a text node; if the header was the only child, getFirstChild is null and
        // insertBefore appends it.
        table.insertBefore(headerGroup, table.getFirstChild());
    }

}
