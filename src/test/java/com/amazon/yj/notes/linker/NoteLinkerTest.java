/*
 * Links a footnote whose reference is a style event over the first character of one text and whose
 * body is a text range holding the two paragraphs after that text. After linkNote the story is
 * expected to go from three children to two, with both paragraphs moved under one new container.
 */
package com.amazon.yj.notes.linker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.book.factory.BookFactory;
import com.amazon.document.model.style.StyleEvent;
import com.amazon.document.model.value.PropertyMapImpl;
import com.amazon.reflow.layout.BookDocument;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.yj.o.notes.Footnote;
import com.amazon.yj.o.notes.TextRange;

import org.junit.jupiter.api.Test;

class NoteLinkerTest {

    @Test
    void noteSpanningTwoParagraphsIsGroupedInANewContainer() {
        BookDocument book = new BookDocument();
        BookFactory factory = book.getModelFactory();
        ContentNode story = factory.createResource("story");
        ScrollableContainer text = factory.createScrollableContainer();
        ScrollableContainer first = factory.createScrollableContainer();
        ScrollableContainer second = factory.createScrollableContainer();
        story.addChild(text);
        story.addChild(first);
        story.addChild(second);
        // The body range lists both paragraphs as its items, which makes this a note spanning two
        // paragraphs.
        TextRange body = new TextRange(0, 2, "note");
        body.addItem(first);
        body.addItem(second);

        new NoteLinker(book).linkNote(new Footnote(text, new StyleEvent(0, 1, new PropertyMapImpl()), body));

        // the two paragraphs now sit only in the new container, which took their place
        assertEquals(2, story.getChildCount());
        // The group is at index 1 because the reference text stays at index 0 and the group takes
        // the first paragraph's slot.
        Container2 group = story.getChildren2().get(1);
        assertEquals(2, group.getChildCount());
        assertSame(group, first.getParent());
        assertSame(group, second.getParent());
    }
}
