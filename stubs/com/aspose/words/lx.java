/* Stand-in for Aspose.Words: Shape under its short name, a drawing of the .docx (an image, inline
 * or anchored). Sizes are read in EMUs, the rotation in degrees. */
package com.aspose.words;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class lx extends CompositeNode {

    static final String WP = "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing";
    static final String A = "http://schemas.openxmlformats.org/drawingml/2006/main";
    static final String R = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

    lx(ca doc, Element el) {
        super(doc, el);
    }

    int type() {
        return SHAPE;
    }

    private Element first(String ns, String name) {
        NodeList found = el.getElementsByTagNameNS(ns, name);
        return found.getLength() == 0 ? null : (Element) found.item(0);
    }

    private double number(Element e, String attribute, double fallback) {
        return e == null || e.getAttribute(attribute).isEmpty() ? fallback : Double.parseDouble(e.getAttribute(attribute));
    }

    /** Whether the shape holds an image. */
    public boolean aD() {
        return aE() != null;
    }

    /** The shape's image, or null. */
    public ImageData aE() {
        Element blip = first(A, "blip");
        return blip == null || !blip.hasAttributeNS(R, "embed") ? null : new ImageData(doc, blip.getAttributeNS(R, "embed"));
    }

    /** The wrap type: 0 inline, 3 floating. */
    public int eG() {
        // Every anchored shape gives 3 here; Aspose.Words reports its actual wrap type.
        return first(WP, "anchor") == null ? 0 : 3;
    }

    /** Sets the wrap type; 0 makes the shape inline. */
    public void T(int wrapType) {
        Element anchor = first(WP, "anchor");
        // Any other wrap type is ignored here; Aspose.Words applies it.
        if (wrapType == 0 && anchor != null) {
            el.getOwnerDocument().renameNode(anchor, WP, "wp:inline");
        }
    }

    /** The width in EMUs. */
    public double ed() {
        // EMUs here, unlike Aspose.Words, whose Shape gives points.
        return number(first(WP, "extent"), "cx", 0);
    }

    /** The height in EMUs. */
    public double ec() {
        return number(first(WP, "extent"), "cy", 0);
    }

    /** The rotation in degrees. */
    public double ei() {
        return number(first(A, "xfrm"), "rot", 0) / 60000;
    }

    /** Sets the rotation in degrees. */
    public void D(double degrees) {
        Element xfrm = first(A, "xfrm");
        if (xfrm != null) {
            xfrm.setAttribute("rot", String.valueOf(Math.round(degrees * 60000)));
        }
    }

    /** The shadow. */
    public ShapeEffect dx() {
        return new ShapeEffect(first(A, "outerShdw"));
    }

    /** The glow. */
    public ShapeEffect dy() {
        return new ShapeEffect(first(A, "glow"));
    }

    /** The fill, or null for none. */
    public ShapeEffect dz() {
        Element alpha = first(A, "alphaModFix");
        return alpha == null ? null : new ShapeEffect(alpha);
    }

    /** The soft edge. */
    public ShapeEffect dA() {
        return new ShapeEffect(first(A, "softEdge"));
    }

    /** The renderer of the shape. */
    public lB ch() {
        return aD() ? new lB(this) : null;
    }

    /** The nearest ancestor of the node type, or null. */
    public CompositeNode u(int nodeType) {
        for (org.w3c.dom.Node n = el.getParentNode(); n instanceof Element; n = n.getParentNode()) {
            CompositeNode node = of(doc, (Element) n);
            if (node != null && node.type() == nodeType) {
                return node;
            }
        }
        return null;
    }

    /** The shape's name, for the log. */
    public String dH() {
        Element props = first(WP, "docPr");
        return props == null ? "" : props.getAttribute("name");
    }
}
