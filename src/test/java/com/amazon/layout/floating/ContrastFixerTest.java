/*
 * Checks that ContrastFixer.visitElement returns true for a container that has a style sheet with
 * a text color but no entry in the computed style view. All three maps of that view are empty.
 */
package com.amazon.layout.floating;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.BookFactory;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.fixer.state.FixerState;
import com.amazon.reflow.layout.BookDocument;
import com.amazon.yj.style.computed.WritableStyleView;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class ContrastFixerTest {

    @Test
    void skipsAContainerWithoutAComputedStyle() {
        BookDocument book = new BookDocument();
        BookFactory factory = book.getModelFactory();
        LayoutContainer box = factory.createLayoutContainer();
        ViewSource boxStyle = factory.createStyle("box");
        // Because the style sheet sets a text color, the only thing the container lacks is a
        // computed style.
        boxStyle.getDescriptor().setProperty(PropertyKey.TEXT_COLOR, book.getValueFactory().createLongValue(0x000000));
        box.setStyleSheet(boxStyle);

        ContrastFixer fixer = new ContrastFixer(book,
                new WritableStyleView(new HashMap<>(), new HashMap<>(), new HashMap<>()),
                new StyleCacheManager(book), new FixerState());

        // The test expects true even though no computed style is found for box. An exception or a
        // false result here fails the test.
        assertTrue(fixer.visitElement(box));
    }
}
