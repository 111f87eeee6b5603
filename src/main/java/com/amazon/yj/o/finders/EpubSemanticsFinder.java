/*
 * Collects EPUB3_SEMANTICS note candidates from one ScrollableContainer: each view state that is
 * both an internal link and marked as a note reference becomes a Footnote over its text range. No
 * exclusion set is consulted, and findNotes replaces the document and items fields on every call.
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
 * Finds a note candidate marked as a note reference by EPUB3 semantics.
 */
public class EpubSemanticsFinder implements NoteFinder {
    private ScrollableContainer document;
    private List<Footnote> items;


    @Override
    public List<Footnote> findNotes(ScrollableContainer container) {
        Validate.notNull(container);
        this.document = container;
        this.items = new ArrayList<Footnote>();
        for (ViewState viewState : document.getViewStates()) {
            Footnote note = buildSemanticItem(viewState);
            if (note != null) this.items.add(note);
        }
        return items;
    }

    /**
     * Builds a semantic item for an internal link marked as a note reference.
     */
    private Footnote buildSemanticItem(ViewState v) {
        // Both tests must hold: a note-reference mark on something that is not an internal link
        // yields null, and no range is built for it.
        if (FootnoteUtils.isInternalLink(v) && FootnoteUtils.isNoteReference(v)) {
            TextRange range = new RangeBuilder(v, document).createRange();
            Footnote item = new Footnote(document, v, range);
            item.setFormat(FootnoteConstants.PatternType.EPUB3_SEMANTICS);
            return item;
        }
        return null;
    }
}
