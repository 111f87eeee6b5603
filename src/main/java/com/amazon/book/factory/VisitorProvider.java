/*
 * Adapts each level of the content model into a Visitable, with one method per level: the whole
 * book, a reading order, a section, an item and a single Container2. This lets visitors start at
 * any level.
 */
package com.amazon.book.factory;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.visitor.Visitable;

public interface VisitorProvider {

    Visitable createFromBook(DocumentModel aBook);

    Visitable createFromCollection(ReadingOrder aCollection);

    Visitable createFromSection(Section aSection);

    Visitable createFromItem(ContentNode aItem);

    Visitable createFromContainer(Container2 aContainer);

}
