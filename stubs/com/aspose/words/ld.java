/* Stand-in for Aspose.Words: Run under its short name. */
package com.aspose.words;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ld extends CompositeNode {

    ld(ca doc, Element el) {
        super(doc, el);
    }

    int type() {
        return RUN;
    }

    /** The text: tabs as \t, breaks as \u000b; deleted text is left out. */
    public String af_() {
        StringBuilder text = new StringBuilder();
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && W.equals(n.getNamespaceURI())) {
                switch (n.getLocalName()) {
                    case "t": text.append(n.getTextContent()); break;
                    case "tab": text.append('\t'); break;
                    case "br": case "cr": text.append('\u000b'); break;
                    default: break;
                }
            }
        }
        return text.toString();
    }

    /** Sets the text. */
    public void a(String text) {
        for (Node n = el.getFirstChild(); n != null; ) {
            Node next = n.getNextSibling();
            if (n instanceof Element && W.equals(n.getNamespaceURI())
                    && "t tab br cr".contains(n.getLocalName())) {
                el.removeChild(n);
            }
            n = next;
        }
        Element t = el.getOwnerDocument().createElementNS(W, "w:t");
        t.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve");
        t.setTextContent(text);
        el.appendChild(t);
    }

    /** The run's font. */
    public Font K() {
        return new Font(el, true);
    }
}
