/*
 * Checks that StyleValueCollector picks the most common font style when one text node is split
 * into differently styled ranges. The book is built by hand from a reading order, a section and a
 * storyline holding a ten-character text node with a normal base style. That node gets a range
 * with no style of its own and an italic range. The collector is then passed to acceptAll on the
 * book's node tree before computeMostCommonStyle is read.
 */
package com.amazon.fixer.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.reflow.layout.BookDocument;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.ReadingOrder;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class StyleValueCollectorTest {

    @Test
    void countsTheTextBeforeAnUnstyledEventOnce() {
        BookDocument book = new BookDocument();
        BookFactory factory = book.getModelFactory();
        ValueFactory values = book.getValueFactory();
        ReadingOrder order = factory.createManifest("order");
        book.addReadingOrder(order);
        order.addSection(factory.createSection("section"));
        ContentNode story = BookBuilder.createStoryline(book);

        ScrollableContainer text = factory.createScrollableContainer();
        text.setText("abcdefghij");
        ViewSource textStyle = factory.createStyle("text");
        textStyle.getDescriptor().setProperty(PropertyKey.FONT_STYLE, values.createStringValue("normal"));
        text.setStyleSheet(textStyle);
        story.addChild(text);
        // This range is given no source. With six italic characters against four normal ones,
        // counting the four leading characters twice would give eight and flip the result to
        // normal.
        text.getStyleRange(3, 1);
        ViewSource spanStyle = factory.createStyle("span");
        spanStyle.getDescriptor().setProperty(PropertyKey.FONT_STYLE, values.createStringValue("italic"));
        text.getStyleRange(4, 6).setSource(spanStyle);

        StyleValueCollector collector =
                new StyleValueCollector(book, Collections.singletonList(PropertyKey.FONT_STYLE), false);
        book.getNodeFactory().createFromBook(book).acceptAll(Collections.singletonList(collector));

        // four characters take the text's style and six the span's
        assertEquals("italic", collector.computeMostCommonStyle().getProperty(PropertyKey.FONT_STYLE).getString());
    }
}
