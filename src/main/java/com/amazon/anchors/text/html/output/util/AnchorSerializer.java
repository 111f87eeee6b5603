package com.amazon.anchors.text.html.output.util;

import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewState;

/**
 * Tells whether text written to a text container is anchor text: text that a style range of the
 * container links to an anchor.
 */
public final class AnchorSerializer {

    private AnchorSerializer() {
    }

    /**
     * True when the text is not blank and one of the container's style ranges carries an anchor.
     */
    public static boolean containsAnchor(String text, TextHolder container) {
        // Blank text is never anchor text, even in an anchored container.
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        // Only checks that some range carries an anchor, not that the range covers this text.
        for (ViewState viewState : container.getViewStates()) {
            if (viewState.getAnchor() != null) {
                return true;
            }
        }
        return false;
    }
}
