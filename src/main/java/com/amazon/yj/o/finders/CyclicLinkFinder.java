/*
 * Turns each internal link in a ScrollableContainer into a CYCLIC_LINK note candidate, skipping
 * links tied to excluded containers. findNotes resets the document and items fields on each call,
 * and buildCyclicItem reads that document.
 */
package com.amazon.yj.o.finders;

import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.yj.footnote.constants.FootnoteConstants;
import com.amazon.yj.notes.finder.NoteFinder;
import com.amazon.yj.o.notes.Footnote;
import com.amazon.yj.o.notes.RangeBuilder;
import com.amazon.yj.o.notes.TextRange;
import com.amazon.yj.o.footnote.FootnoteUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.Validate;

/*-
 * Flags internal links as cyclic-link note candidates, unless the link target
 * or the document is excluded.
 */
public class CyclicLinkFinder implements NoteFinder {
    private ScrollableContainer document;
    private List<Footnote> items;
    private HashSet<Container2> excluded;


    public CyclicLinkFinder(HashSet<Container2> excluded) {
        Validate.notNull(excluded);
        this.excluded = excluded;
    }


    @Override
    public List<Footnote> findNotes(ScrollableContainer container) {
        Validate.notNull(container);
        this.document = container;
        this.items = new ArrayList<Footnote>();
        for (ViewState v : document.getViewStates()) {
            Footnote note = buildCyclicItem(v);
            // Unlike AsposePatternFinder, no duplicate check is made, so each qualifying view
            // state adds its own note.
            if (note != null) this.items.add(note);
        }
        return items;
    }


    private Footnote buildCyclicItem(ViewState v) {
        if (!FootnoteUtils.isInternalLink(v)) {
            return null;
        }

        // The cast relies on an internal link carrying a ContainerAnchor; any other anchor type
        // throws ClassCastException.
        ContainerAnchor ca = (ContainerAnchor) v.getAnchor();

        // An excluded scanned container rejects all its internal links, not only those pointing
        // into excluded targets.
        if (excluded.contains(ca.getContainer()) || excluded.contains(document)) return null;

        TextRange range = new RangeBuilder(v, document).createRange();
        Footnote item = new Footnote(document, v, range);
        item.setFormat(FootnoteConstants.PatternType.CYCLIC_LINK);

        return item;
    }
}
