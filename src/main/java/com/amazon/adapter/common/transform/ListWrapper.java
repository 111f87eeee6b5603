/*
 * Moves loose li children of the wrapped node into generated ul elements, leaving the node's own
 * position and its other children alone. Each run of li siblings, with the text between them, goes
 * into one ul inserted where the run's first li stood. For example, children "a", li1, " ", li2,
 * p, li3 become "a", ul(li1, " ", li2), p, ul(li3).
 */
package com.amazon.adapter.common.transform;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ListWrapper {
    private final StyledNode element;

    public ListWrapper(StyledNode element) {
        this.element = element;
    }

    private Node createList() {
        Document doc = element.getNode().getOwnerDocument();
        Element li = doc.createElement("ul");
        li.setAttribute("style", "display:block");
        return li;
    }

    /**
     * Only the root's direct children are scanned; li elements nested deeper are not touched.
     */
    private void wrapLooseItems() {
        Node root = element.getNode();
        if (root == null) {
            return;
        }

        if (HtmlStyles.hasTagName(element, "ol") || HtmlStyles.hasTagName(element, "ul")) {
            // this is a well-formed html list, nothing to wrap
            return;
        }

        Node li = null;
        List<Node> toKeepWithLi = new ArrayList<>();
        Node child = root.getFirstChild();
        while (child != null) {
            // The next sibling is read before the child can be moved, because appendChild takes
            // the child out of the root and its own next sibling would then be null.
            Node nextNode = child.getNextSibling();
            if ((child.getNodeType() == Node.ELEMENT_NODE) && child.getNodeName().equalsIgnoreCase("li")) {
                // li holds the ul being filled; it is null when no run is open, so the next li
                // opens a new list.
                if (li == null) {
                    li = createList();
                    root.insertBefore(li, child);
                }

                // Text seen since the previous li is appended first, so the original order is
                // kept.
                for (Node toKeep : toKeepWithLi) {
                    li.appendChild(toKeep);
                }

                li.appendChild(child);
                toKeepWithLi.clear();
            } else if (child.getNodeType() == Node.TEXT_NODE) {
                // Text before the first li of a run stays in the root.
                if (li != null) {
                    // text between items moves into the list along with the next li
                    toKeepWithLi.add(child);
                }
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                // Any other element ends the run, so pending text stays in the root and a later li
                // opens a fresh ul.
                li = null;
                toKeepWithLi.clear();
            }

            child = nextNode;
        }
    }

    public void run() {
        wrapLooseItems();
    }
}
