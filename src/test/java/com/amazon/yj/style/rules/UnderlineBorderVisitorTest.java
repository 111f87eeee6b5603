/*
 * Sets up one paragraph with two anchored style ranges, the first with underline none and the
 * second with a solid underline, then runs processParagraph on it. The test expects the second
 * range to keep its underline property, so the none on the link before it does not strip the one
 * after.
 */
package com.amazon.yj.style.rules;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.book.factory.BookFactory;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.BookDocument;

import org.junit.jupiter.api.Test;

class UnderlineBorderVisitorTest {

    @Test
    void keepsAnUnderlineAfterALinkWhoseUnderlineIsNone() {
        BookDocument book = new BookDocument();
        BookFactory factory = book.getModelFactory();
        LayoutContainer parent = factory.createLayoutContainer();
        ScrollableContainer text = factory.createScrollableContainer();
        parent.addChild(text);
        text.setText("first second");
        ViewSource plain = factory.createStyle("plain");
        plain.getDescriptor().setProperty(PropertyKey.UNDERLINE, book.getValueFactory().createStringValue("none"));
        // In "first second" the word first spans chars 0 to 4 and second spans 6 to 11, which
        // matches the ranges (0, 5) and (6, 6) read as start and length.
        ViewState first = text.getStyleRange(0, 5);
        first.setSource(plain);
        // Each range gets its own annotation anchor under the parent, which makes both of them
        // links.
        first.setAnchor(factory.createAnnotation("a", parent));
        ViewSource underlined = factory.createStyle("underlined");
        underlined.getDescriptor().setProperty(PropertyKey.UNDERLINE, book.getValueFactory().createStringValue("solid"));
        ViewState second = text.getStyleRange(6, 6);
        second.setSource(underlined);
        second.setAnchor(factory.createAnnotation("b", parent));

        new UnderlineBorderVisitor(book, new StyleCacheManager(book)).processParagraph(text);

        assertTrue(second.getSource().getDescriptor().hasProperty(PropertyKey.UNDERLINE));
    }
}
