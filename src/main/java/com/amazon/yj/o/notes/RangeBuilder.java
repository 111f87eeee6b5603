/*
 * Turns a paragraph's view state and its text holder into a TextRange, attaching the linked
 * container when the view state carries a non-external anchor.
 */
package com.amazon.yj.o.notes;

import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.LinkType;
import com.amazon.book.document.model.view.ViewState;

import org.apache.commons.lang.Validate;

public class RangeBuilder
{
    ViewState paragraph;
    TextHolder document;

    public RangeBuilder(ViewState paragraph, TextHolder document) {
        Validate.notNull(paragraph);
        Validate.notNull(document);
        this.paragraph = paragraph;
        this.document = document;
    }

    public TextRange createRange() {

        final Anchor anchor = paragraph.getAnchor();

        // The view state's page count is read as the start offset and its page index as the
        // length, the same reading FootnoteCollector uses.
        int start = paragraph.getPageCount();
        int length = paragraph.getPageIndex();

        // Start 10 with length 4 takes characters 10 to 13; start plus length past the text's end
        // throws StringIndexOutOfBoundsException.
        final String text = document.getText('\ufffc').substring(start, start + length);
        final TextRange range = new TextRange(start, length, text);

        // Any non-external anchor is cast to ContainerAnchor, so another anchor kind here would
        // throw ClassCastException.
        if (anchor != null && anchor.getPosition() != LinkType.EXTERNAL_LINK) {
            range.addItem(((ContainerAnchor) anchor).getContainer());
        }
        return range;
    }
}
