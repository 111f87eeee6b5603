/*
 * Marks internal links displayed as superscript in one ScrollableContainer as
 * SUPERSCRIPT_WITH_HYPERLINK candidates. findNotes stores the container and a fresh list, then
 * buildHyperlinkItem checks each view state against that container; no exclusion set applies.
 */
package com.amazon.yj.o.finders;

import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.yj.footnote.constants.FootnoteConstants;
import com.amazon.yj.notes.finder.NoteFinder;
import com.amazon.yj.o.notes.Footnote;
import com.amazon.yj.o.notes.RangeBuilder;
import com.amazon.yj.o.notes.TextRange;
import com.amazon.yj.o.footnote.FootnoteUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

/*-
 * Identifies a note candidate in the form:
 *
 * <sup><a href=note>a<a></sup>
 */
public class SuperscriptHyperlinkFinder implements NoteFinder {
    private ScrollableContainer document;
    private List<Footnote> items;

    @Override
    public List<Footnote> findNotes(ScrollableContainer container) {
        Validate.notNull(container);
        this.document = container;
        this.items = new ArrayList<Footnote>();
        for (ViewState v : document.getViewStates()) {
            Footnote note = buildHyperlinkItem(v);
            if (note != null) {
                items.add(note);
            }
        }
        return this.items;
    }


    /**
     * Acceptance pattern as noted above.
     */
    private Footnote buildHyperlinkItem(ViewState v) {
        if (!FootnoteUtils.isInternalLink(v)) {
            return null;
        }

        // The range is built before the superscript test, so it is also computed for internal
        // links that are then rejected.
        TextRange range = new RangeBuilder(v, this.document).createRange();

        // Both conditions are required: superscript text without an internal link, or a link in
        // normal text, yields null.
        if (!FootnoteUtils.isSuperscript(v)) {
            return null;
        }

        // an internal link shown as superscript
        Footnote item = new Footnote(this.document, v, range);
        item.setFormat(FootnoteConstants.PatternType.SUPERSCRIPT_WITH_HYPERLINK);

        return item;
    }
}
