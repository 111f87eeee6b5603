/*
 * Tests ColorFixupVisitor on two small trees, each with an empty ComputedStyle on the parent. In
 * the first, a container's visited-link style sets only a font weight. In the second, a styled
 * range of a text container has no computed style of its own. In both cases the visit is expected
 * to return true rather than fail.
 */
package com.amazon.layout.floating;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.model.ContentItem;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.BookDocument;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style.computed.WritableStyleView;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class StyleFixerTest {

    @Test
    void skipsALinkStyleWithoutATextColor() {
        BookDocument book = new BookDocument();
        BookFactory factory = book.getModelFactory();
        LayoutContainer parent = factory.createLayoutContainer();
        LayoutContainer box = factory.createLayoutContainer();
        // box is put under parent, and parent gets an empty ComputedStyle below, so box has a
        // parent with an entry in the view.
        parent.addChild(box);
        // The link style is an empty composite given only FONT_WEIGHT bold, so it holds no
        // TEXT_COLOR at all.
        PropertyValue2 linkStyle = book.getValueFactory().createEmptyValue();
        linkStyle.getComposite().setProperty(PropertyKey.FONT_WEIGHT, book.getValueFactory().createStringValue("bold"));
        ViewSource boxStyle = factory.createStyle("box");
        boxStyle.getDescriptor().setProperty(PropertyKey.LINK_VISITED_STYLE, linkStyle);
        box.setStyleSheet(boxStyle);

        HashMap<ContentItem, ComputedStyle> elementStyles = new HashMap<>();
        elementStyles.put(parent, new ComputedStyle());
        ComputedStyle boxComputed = new ComputedStyle();
        // The same linkStyle value is put both on the style sheet and on box's computed style, so
        // neither place offers a text color for the link.
        boxComputed.setProperty(PropertyKey.LINK_VISITED_STYLE, linkStyle);
        elementStyles.put(box, boxComputed);
        ColorFixupVisitor visitor = new ColorFixupVisitor(book,
                new WritableStyleView(elementStyles, new HashMap<>(), new HashMap<>()), new StyleCacheManager(book));

        assertTrue(visitor.visitElement(box));
    }

    @Test
    void skipsAStyleEventWithoutAComputedStyle() {
        BookDocument book = new BookDocument();
        BookFactory factory = book.getModelFactory();
        LayoutContainer parent = factory.createLayoutContainer();
        ScrollableContainer text = factory.createScrollableContainer();
        parent.addChild(text);
        // The text must be set before getStyleRange(2, 3) is called, so that the range lies inside
        // the six characters.
        text.setText("abcdef");
        ViewSource spanStyle = factory.createStyle("span");
        spanStyle.getDescriptor().setProperty(PropertyKey.TEXT_COLOR, book.getValueFactory().createLongValue(0xFF808080L));
        // The span style, with its text color, is attached to the range and not to the container,
        // so it is a style event inside the text.
        text.getStyleRange(2, 3).setSource(spanStyle);

        HashMap<ContentItem, ComputedStyle> elementStyles = new HashMap<>();
        elementStyles.put(parent, new ComputedStyle());
        // Only parent and text get computed styles. The range styled by spanStyle gets none, which
        // is the case visitLink must pass over.
        elementStyles.put(text, new ComputedStyle());
        ColorFixupVisitor visitor = new ColorFixupVisitor(book,
                new WritableStyleView(elementStyles, new HashMap<>(), new HashMap<>()), new StyleCacheManager(book));

        assertTrue(visitor.visitLink(text));
    }
}
