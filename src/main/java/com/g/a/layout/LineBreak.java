/*
 * A text element that reports itself as a forced line break and prints as an empty string.
 */
package com.g.a.layout;

import com.norronex.parser.TextBuffer;
import com.g.a.e.render.TextState;

public class LineBreak extends TextElement {

    public LineBreak(TextBuffer text, TextState font, int bookPosition) {
        super( text, font, bookPosition);
    }

    public boolean isLineBreak() {
        return true;
    }

    public String toString() {
        return( "" );
    }
}
