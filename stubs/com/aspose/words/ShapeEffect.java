/* Stand-in for Aspose.Words: an effect of a shape (shadow, glow, fill, soft edge) as its
 * DrawingML element gives it. */
package com.aspose.words;

import org.w3c.dom.Element;

public class ShapeEffect {

    private final Element el;

    ShapeEffect(Element el) {
        this.el = el;
    }

    /** Whether it is shown. */
    public boolean c() {
        return el != null;
    }

    /** Its size in points (a glow's radius). */
    public double d() {
        return b();
    }

    /** Its opacity, 1 for opaque. */
    public double e() {
        return el == null || el.getAttribute("amt").isEmpty() ? 1 : Double.parseDouble(el.getAttribute("amt")) / 100000;
    }

    /** Its radius in points. */
    public double b() {
        return el == null || el.getAttribute("rad").isEmpty() ? 0 : Double.parseDouble(el.getAttribute("rad")) / 12700;
    }
}
