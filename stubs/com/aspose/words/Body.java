/* Stand-in for Aspose.Words: a section's body. */
package com.aspose.words;

import org.w3c.dom.Element;

public class Body extends CompositeNode {

    Body(ca doc, Element el) {
        super(doc, el);
    }

    int type() {
        return BODY;
    }
}
