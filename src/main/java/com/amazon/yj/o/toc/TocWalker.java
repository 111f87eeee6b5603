/*
 * Walks the TOC navigation entries of the first reading order depth first, collecting each entry's
 * anchor container once, in first-seen order, and each non-null label. The walk runs on the first
 * call to getFootnotes or getTexts; later calls return the same lists without walking again.
 */
package com.amazon.yj.o.toc;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.Validate;

public class TocWalker
{
    DocumentModel book;
    boolean visited;
    List<Container2> footnotes;
    
    private final List<String> texts;

    public TocWalker(DocumentModel book) {
        Validate.notNull(book);
        this.book = book;
        this.visited = false;
        this.footnotes = new ArrayList<Container2>();
        this.texts = new ArrayList<String>();
    }

    //
    // visit each node recursively to collect its label
    //
    public void visitNode(NavUnit node) {
        // Each entry is assumed to carry a ContainerAnchor; any other anchor type throws
        // ClassCastException.
        Container2 container2 = ((ContainerAnchor)node.getAnchor()).getContainer();

        // The contains check keeps containers unique at a linear cost per entry, while labels may
        // repeat.
        if (!footnotes.contains(container2)) {
            footnotes.add(container2);
        }

        final String label = node.getLabel();
        if (label != null) {
            texts.add(label);
        }

        // getName yields the child entries, which are visited recursively after their parent.
        for (NavUnit unit : node.getName()) {
            visitNode(unit);
        }
    }

    private Iterator<NavUnit> tocIterator() {
        Iterator<ReadingOrder> iter = book.getReadingOrders().iterator();
        // Only the first reading order is consulted; a book with none makes next throw
        // NoSuchElementException.
        ReadingOrder order = iter.next();
        List<NavContainer> containers = order.getNavigationBundles();
        for (NavContainer navc : containers) {
            if (navc.getNavType() == NavigationType.TOC) {
                return navc.getEntries().iterator();
            }
        }
        // A reading order without a TOC bundle gives an empty walk, leaving both lists empty.
        return Collections.<NavUnit>emptyList().iterator();
    }

    //
    // assume the given doc has a valid navmap and walk it
    // to collect all valid labels.
    //
    private void walkToc() {
        final Iterator<NavUnit> iter = tocIterator();
        while (iter.hasNext()) {
            visitNode(iter.next());
        }
    }
    
    public List<Container2> getFootnotes(){
        if (!visited) {
            walkToc();
            this.visited = true;
        }
        
        return this.footnotes;
    }

    public List<String> getTexts(){
        if (!visited) {
            walkToc();
            this.visited = true;
        }
        
        return this.texts;
    }

}
