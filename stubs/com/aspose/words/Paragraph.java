/* Stand-in for Aspose.Words: Paragraph under its own name. */
package com.aspose.words;

import org.w3c.dom.Element;

public class Paragraph extends jJ {

    Paragraph(ca doc, Element el) {
        super(doc, el);
    }

    public jM getParagraphFormat() {
        return x();
    }

    /**
     * A snapshot list, unlike Aspose.Words' live run collection.
     */
    public NodeCollection<Run> getRuns() {
        return new NodeCollection<>(B().nodes);
    }

    public String getText() {
        return af_();
    }

    public void appendChild(Run run) {
        el.appendChild(run.el);
    }
}
