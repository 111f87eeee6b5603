/*
 * Finds superscript text that carries no anchor in one ScrollableContainer and reports it as
 * SUPERSCRIPT_WITH_NO_LINKS candidates. findNotes skips anchored view states, asks
 * analyzeSuperscript for a range and keeps those not starting at offset zero.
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
 * Identify the absence of a note - we have a plain superscript with no backing anchor.
 */
public class SuperscriptNoLinkFinder implements NoteFinder {
    private List<Footnote> items;
    private ScrollableContainer document;


    @Override
    public List<Footnote> findNotes(ScrollableContainer container) {
        Validate.notNull(container);
        this.document = container;
        this.items = new ArrayList<Footnote>();

        // analyze only cases where there is no anchor
        Iterable<ViewState> views = container.getViewStates();
        for (ViewState v : views) {
            if (v.getAnchor() != null) continue;
            TextRange range = analyzeSuperscript(v, container);
            // A superscript range starting at 0 is dropped, while one starting at 57 is kept; a
            // null range means the view state was not superscript.
            if (range != null && range.getStart() != 0) {
                Footnote item = new Footnote(this.document, v, range);
                item.setFormat(FootnoteConstants.PatternType.SUPERSCRIPT_WITH_NO_LINKS);
                items.add(item);
            }
        }

        return items;
    }


    /**
     * Returns null for non-superscript view states, otherwise the range RangeBuilder computes in
     * the given container.
     */
    private TextRange analyzeSuperscript(ViewState v, ScrollableContainer container) {
        if (!FootnoteUtils.isSuperscript(v)) return null;
        return new RangeBuilder(v, container).createRange();
    }


}
