/*
 * Contract for collecting the footnotes found within one storyline container.
 */
package com.amazon.yj.notes.finder;

import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.yj.o.notes.Footnote;

import java.util.List;

public interface NoteFinder {
    public List<Footnote> findNotes(ScrollableContainer storyline);
}
