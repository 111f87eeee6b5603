/*
 * Scans one ScrollableContainer for internal links whose trimmed text is bracketed, like [3], and
 * returns them as ASPOSE_PATTERN notes. findNotes resets the per-call document and items fields,
 * then buildPatternItem tests each view state using that document.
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
 * Checks for an internal link whose text has the form:
 *
 * [n]
 *
 * Such a link could be a footnote.
 */
public class AsposePatternFinder implements NoteFinder  {
    private ScrollableContainer document;
    private List<Footnote> items;
    private final HashSet<Container2> excluded;


    /**
     * The set is kept by reference, so containers added to it later also take effect.
     */
    public AsposePatternFinder(HashSet<Container2> excluded) {
        Validate.notNull(excluded);
        this.excluded = excluded;
    }


    @Override
    public List<Footnote> findNotes(ScrollableContainer container) {
        Validate.notNull(container);
        this.document = container;
        this.items = new ArrayList<Footnote>();
        for (ViewState v : document.getViewStates()) {
            Footnote note = buildPatternItem(v);
            // A note equal to one already listed, as judged by Footnote.equals, is added only
            // once.
            if (note != null && !items.contains(note)) items.add(note);
        }
        return items;
    }

    /**
     * Matches a sequence in the text of the format:
     *
     * a. link
     * b. [n]
     */
    private Footnote buildPatternItem(ViewState v) {
        if (!FootnoteUtils.isInternalLink(v)) {
            return null;
        }

        ContainerAnchor ca = (ContainerAnchor) v.getAnchor();

        // Rejects a link whose target container is excluded, and all internal links when the
        // scanned container itself is excluded.
        if (excluded.contains(ca.getContainer()) || excluded.contains(document)) return null;

        TextRange range = new RangeBuilder(v, document).createRange();
        String text = range.getText().trim();

        // Only the brackets are checked: " [12] " and "[see]" both pass, while "12]" fails.
        if (!text.startsWith("[")|| !text.endsWith("]")) return null;

        Footnote item = new Footnote(document, v, range);
        item.setFormat(FootnoteConstants.PatternType.ASPOSE_PATTERN);

        return item;
    }
}
