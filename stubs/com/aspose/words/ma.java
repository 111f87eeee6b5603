/* Stand-in for Aspose.Words: Style under its short name. */
package com.aspose.words;

import org.w3c.dom.Element;

public class ma {

    final Element el;

    ma(Element el) {
        this.el = el;
    }

    /** The style's name. */
    public String a() {
        return el == null ? "" : CompositeNode.val(CompositeNode.child(el, "name"));
    }

    /** The style's name. */
    public String m() {
        return a();
    }

    /** The style's font. */
    public Font o() {
        return new Font(el, false);
    }

    public String getName() {
        return a();
    }

    public Font getFont() {
        return o();
    }
}
