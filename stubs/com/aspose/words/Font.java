/* Stand-in for Aspose.Words: Font, the run properties of a run, a style or a paragraph break. */
package com.aspose.words;

import org.w3c.dom.Element;

public class Font {

    private final Element owner;
    private final boolean first;

    Font(Element owner, boolean rPrFirst) {
        this.owner = owner;
        this.first = rPrFirst;
    }

    private Element rPr() {
        return owner == null ? null : CompositeNode.child(owner, "rPr");
    }

    /** The underline: 0 for none, 1 for any other. */
    public int ag() {
        String u = CompositeNode.val(CompositeNode.child(rPr(), "u"));
        // Every underline kind reads as 1 here, unlike Aspose.Words, which gives each kind its own
        // Underline value.
        return u == null || u.equals("none") ? 0 : 1;
    }

    /** Sets the underline: 0 for none, else single. */
    public void n(int underline) {
        Element rPr = CompositeNode.child(owner, "rPr", first);
        Element u = CompositeNode.child(rPr, "u", false);
        u.setAttributeNS(CompositeNode.W, "w:val", underline == 0 ? "none" : "single");
    }

    /** Clears the formatting. */
    public void c() {
        Element rPr = rPr();
        if (rPr != null) {
            owner.removeChild(rPr);
        }
    }

    /** The font's name, or null. */
    public String z() {
        Element fonts = CompositeNode.child(rPr(), "rFonts");
        return fonts == null ? null : fonts.getAttributeNS(CompositeNode.W, "ascii");
    }

    public String getName() {
        return z();
    }

    public void setName(String name) {
        Element fonts = CompositeNode.child(CompositeNode.child(owner, "rPr", first), "rFonts", true);
        for (String script : new String[] {"ascii", "hAnsi", "cs", "eastAsia"}) {
            fonts.setAttributeNS(CompositeNode.W, "w:" + script, name);
        }
    }

    boolean on(String property) {
        Element e = CompositeNode.child(rPr(), property);
        String v = CompositeNode.val(e);
        return e != null && !"0".equals(v) && !"false".equals(v) && !"none".equals(v);
    }
}
