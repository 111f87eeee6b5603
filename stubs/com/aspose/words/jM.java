/* Stand-in for Aspose.Words: ParagraphFormat under its short name. */
package com.aspose.words;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class jM {

    private static final String[] ALIGNMENTS = {"left", "center", "right", "both", "distribute"};

    private final jJ paragraph;

    jM(jJ paragraph) {
        this.paragraph = paragraph;
    }

    private Element pPr() {
        return CompositeNode.child(paragraph.el, "pPr");
    }

    /** The alignment: 0 left, 1 center, 2 right, 3 justified, 4 distributed. */
    public int b() {
        // Only direct formatting is read; Aspose.Words also takes the alignment from the style.
        String jc = CompositeNode.val(CompositeNode.child(pPr(), "jc"));
        if (jc == null || jc.equals("start")) {
            return 0;
        }
        int index = java.util.Arrays.asList(ALIGNMENTS).indexOf(jc.equals("end") ? "right" : jc);
        return Math.max(index, 0);
    }

    /** Sets the alignment. */
    public void a(int alignment) {
        Element jc = CompositeNode.child(CompositeNode.child(paragraph.el, "pPr", true), "jc", false);
        // Values above 4 throw here; Aspose.Words has more alignments.
        jc.setAttributeNS(CompositeNode.W, "w:val", ALIGNMENTS[alignment]);
    }

    /** Whether the paragraph has formatting of its own. */
    public boolean H() {
        Element pPr = pPr();
        return pPr != null && pPr.getFirstChild() != null;
    }

    /** Clears the paragraph's own formatting, keeping a section break. */
    public void a() {
        Element pPr = pPr();
        if (pPr == null) {
            return;
        }
        for (Node n = pPr.getFirstChild(); n != null; ) {
            Node next = n.getNextSibling();
            if (!(n instanceof Element) || !"sectPr".equals(n.getLocalName())) {
                pPr.removeChild(n);
            }
            n = next;
        }
    }

    /** The drop cap position: 0 none, 1 in the text, 2 in the margin. */
    public int Z() {
        String cap = dropCap("dropCap");
        return cap == null || cap.equals("none") ? 0 : cap.equals("drop") ? 1 : 2;
    }

    /** The lines a drop cap spans. */
    public int Y() {
        String lines = dropCap("lines");
        return lines == null ? 1 : Integer.parseInt(lines);
    }

    private String dropCap(String attribute) {
        Element frame = CompositeNode.child(pPr(), "framePr");
        return frame == null || !frame.hasAttributeNS(CompositeNode.W, attribute) ? null
                : frame.getAttributeNS(CompositeNode.W, attribute);
    }

    public int getDropCapPosition() {
        return Z();
    }

    public void clearFormatting() {
        a();
    }

    public ma getStyle() {
        return paragraph.A();
    }
}
