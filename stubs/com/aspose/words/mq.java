/* Stand-in for Aspose.Words: Table under its short name. */
package com.aspose.words;

import org.w3c.dom.Element;

public class mq extends CompositeNode {

    private static final String[] ALIGNMENTS = {"left", "center", "right"};

    mq(ca doc, Element el) {
        super(doc, el);
    }

    int type() {
        return TABLE;
    }

    /** Whether the table runs right to left. */
    public boolean v() {
        return child(child(el, "tblPr"), "bidiVisual") != null;
    }

    /** The alignment: 0 left, 1 center, 2 right. */
    public int r() {
        String jc = val(child(child(el, "tblPr"), "jc"));
        return jc == null ? 0 : Math.max(0, java.util.Arrays.asList(ALIGNMENTS).indexOf(jc));
    }

    /** Sets the alignment. */
    public void a(int alignment) {
        Element jc = child(child(el, "tblPr", true), "jc", false);
        jc.setAttributeNS(W, "w:val", ALIGNMENTS[alignment]);
    }
}
