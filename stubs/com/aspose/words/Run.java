/* Stand-in for Aspose.Words: Run under its own name. */
package com.aspose.words;

import org.w3c.dom.Element;

public class Run extends ld {

    Run(ca doc, Element el) {
        super(doc, el);
    }

    public Run(ca doc, String text) {
        this(doc, doc.xml.createElementNS(W, "w:r"));
        a(text);
    }

    public Font getFont() {
        return K();
    }

    public void remove() {
        bq();
    }
}
