/* Stand-in for Aspose.Words: Paragraph under its short name. */
package com.aspose.words;

import org.w3c.dom.Element;

public class jJ extends CompositeNode {

    jJ(ca doc, Element el) {
        super(doc, el);
    }

    int type() {
        return PARAGRAPH;
    }

    /** The runs. */
    @SuppressWarnings("unchecked")
    public iS<ld> B() {
        return a(RUN, false);
    }

    /** The text, ending in the paragraph break. */
    public String af_() {
        StringBuilder text = new StringBuilder();
        for (ld run : B()) {
            text.append(run.af_());
        }
        return text.append('\r').toString();
    }

    /** The text in the given save format (70 is plain text). */
    public String x(int saveFormat) {
        // The format is ignored: every format gives plain text ending in CRLF.
        String text = af_();
        return text.substring(0, text.length() - 1) + "\r\n";
    }

    /** The paragraph's formatting. */
    public jM x() {
        return new jM(this);
    }

    /** The paragraph's style. */
    public ma A() {
        return doc.style(val(child(child(el, "pPr"), "pStyle")), "paragraph");
    }

    /** The font of the paragraph break. */
    public Font y() {
        return new Font(child(el, "pPr", true), false);
    }
}
