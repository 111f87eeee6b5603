package com.amazon.yj.i.traversal;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.book.factory.BookFactory;
import com.amazon.reflow.layout.BookDocument;

import org.junit.jupiter.api.Test;

class TraversalContextTest {

    @Test
    void theFirstOfTwoTopLevelChildrenIsNotLast() {
        BookFactory factory = new BookDocument().getModelFactory();
        LayoutContainer parent = factory.createLayoutContainer();
        LayoutContainer child = factory.createLayoutContainer();
        parent.addChild(child);
        parent.addChild(factory.createLayoutContainer());

        TraversalContext ctx = new TraversalContext(child, parent, false, true, true);

        assertFalse(ctx.isLast());
    }
}
