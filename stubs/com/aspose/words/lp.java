/* Stand-in for Aspose.Words: Section under its short name; b() is its body. The whole body of
 * the .docx is read as one section. */
package com.aspose.words;

import org.w3c.dom.Element;

public class lp extends CompositeNode {

    lp(ca doc, Element body) {
        super(doc, body);
    }

    int type() {
        return SECTION;
    }

    public Body b() {
        return new Body(doc, el);
    }
}
