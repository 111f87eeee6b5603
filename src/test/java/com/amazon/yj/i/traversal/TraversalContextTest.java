/*
 * Walks a storyline holding two top-level layout containers. Before each element is handled, the
 * listener records whether the traversal context reports that element as the last child. The
 * expected list shows the order of visits and that only the second sibling counts as last.
 */
package com.amazon.yj.i.traversal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.B.document.BookBuilder;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.book.factory.BookFactory;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.BookDocument;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.yj.optimiser.ContainerRemapper;
import com.amazon.yj.render.context.RenderContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TraversalContextTest {

    @Test
    void onlyTheLastOfTwoTopLevelChildrenIsLast() throws Exception {
        BookDocument doc = new BookDocument();
        BookFactory factory = doc.getModelFactory();
        // A reading order with one section is registered on the book before the storyline is
        // created from it.
        ReadingOrder order = factory.createManifest("order");
        doc.addReadingOrder(order);
        order.addSection(factory.createSection("section"));
        ContentNode story = BookBuilder.createStoryline(doc);
        story.addChild(factory.createLayoutContainer());
        story.addChild(factory.createLayoutContainer());
        List<Boolean> lasts = new ArrayList<>();

        // The render context gets a null second argument and an activity context with no config,
        // since only the walk's callbacks are checked.
        new TraversalWalker(new RenderContext(doc, null, new ActivityContext(null)))
                .walk(story, List.of(new AbstractTraversalListener() {
                    @Override
                    public void beforeElement(TraversalContext ctx, DocumentModel documentModel,
                            ContainerRemapper remapper, StyleCacheManager styleCacheManager) {
                        // isLast is read during the visit itself, so each entry matches one
                        // element, in walk order.
                        lasts.add(ctx.isLast());
                    }
                }));

        // Exactly two entries mean the listener fired twice in this walk, once per child, giving
        // false for the first and true for the second.
        assertEquals(List.of(false, true), lasts);
    }
}
