/* Stand-in for Aspose.Words (commercial, served nowhere here): a node of the document tree. Each
 * node is a view over its element of the .docx's WordprocessingML, so changes made through it go
 * into the document that is saved. */
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class CompositeNode {

    static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

    static final int SECTION = 2;
    static final int BODY = 3;
    static final int TABLE = 5;
    static final int PARAGRAPH = 8;
    static final int SHAPE = 18;
    static final int RUN = 21;

    ca doc;
    Element el;

    CompositeNode(ca doc, Element el) {
        this.doc = doc;
        this.el = el;
    }

    abstract int type();

    /** The node for an element, or null for an element that only wraps its children. */
    static CompositeNode of(ca doc, Element e) {
        if (!W.equals(e.getNamespaceURI())) {
            return null;
        }
        switch (e.getLocalName()) {
            case "body": return new Body(doc, e);
            case "tbl": return new mq(doc, e);
            case "p": return new Paragraph(doc, e);
            case "r": return new Run(doc, e);
            case "drawing": return new lx(doc, e);
            default: return null;
        }
    }

    /** The nodes of the type below this one: its children only, or all descendants (deep). */
    public iS a(int nodeType, boolean deep) {
        List<CompositeNode> found = new ArrayList<>();
        collect(el, nodeType, deep, found);
        return new NodeCollection<>(found);
    }

    private void collect(Element parent, int nodeType, boolean deep, List<CompositeNode> found) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (!(child instanceof Element)) {
                continue;
            }
            CompositeNode node = of(doc, (Element) child);
            if (node != null && (nodeType == 0 || node.type() == nodeType)) {
                found.add(node);
            }
            // Rows, cells, sections and other elements with no node here are passed through, so a
            // table's children are its cells' paragraphs and tables; Aspose.Words gives its rows.
            if (node == null || deep) {
                collect((Element) child, nodeType, deep, found);
            }
        }
    }

    /** Removes the node from the document. */
    public void bq() {
        el.getParentNode().removeChild(el);
    }

    /** The first element child of the given WordprocessingML name, or null. */
    static Element child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && W.equals(n.getNamespaceURI()) && name.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /** That child, made if missing. */
    static Element child(Element parent, String name, boolean first) {
        Element c = child(parent, name);
        if (c == null) {
            c = parent.getOwnerDocument().createElementNS(W, "w:" + name);
            parent.insertBefore(c, first ? parent.getFirstChild() : null);
        }
        return c;
    }

    static String val(Element e) {
        return e == null || !e.hasAttributeNS(W, "val") ? null : e.getAttributeNS(W, "val");
    }
}
