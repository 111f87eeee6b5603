/*
 * Puts one text container styled with the Symbol font family into a fresh book, marks the layout
 * state dirty and runs the ingestion visitor chain. It then reads back that same container. The
 * tests expect the symbol-font bullet to become the Unicode bullet while the rest of the text
 * keeps its place, and the replaced character to get its own style event carrying the mapped font
 * family. A second case checks that a surrogate pair before the bullet does not shift where the
 * replacement lands.
 */
package com.amazon.yj.m.charfix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorderImpl;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.BookFactory;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.reflow.layout.BookDocument;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.visitors.ChainedVisitor;
import com.amazon.yj.visitors.LayoutState;

import config.loader.AppEnvironment;

import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PuaCharacterFixerTest {

    @AfterEach
    void reset() {
        AppEnvironment.reset();
    }

    @Test
    void aSymbolFontBulletBecomesTheUnicodeBullet() throws Exception {
        // The bullet is at index 0 of the string, so the style event checked below is the one at
        // index 0.
        ScrollableContainer text = fixSymbolFontText("\uF0B7 item");

        assertEquals("\u2022 item", text.getText(' '));
        // the replaced character gets the mapped font family through a style event of its own
        assertEquals("serif", text.getStyleAtIndex(0).getSource().getDescriptor().getProperty(PropertyKey.FONT_FAMILY).getString());
        assertEquals(0, text.getStyleAtIndex(0).getPageCount());
        assertEquals(1, text.getStyleAtIndex(0).getPageIndex());
    }

    @Test
    void aSymbolFontBulletAfterAnEmojiIsReplacedInPlace() throws Exception {
        // In Java the emoji takes two chars, a surrogate pair, so the bullet is at char index 3
        // but at code point position 2, the third.
        ScrollableContainer text = fixSymbolFontText("\uD83D\uDE00 \uF0B7 item");

        // the emoji is one position of the text, so the bullet is the third
        assertEquals("\uD83D\uDE00 \u2022 item", text.getText(' '));
    }

    /** Runs the content fixer over a book holding one text in the Symbol font, and gives that text back. */
    private ScrollableContainer fixSymbolFontText(String content) throws Exception {
        BookDocument book = new BookDocument();
        BookFactory factory = book.getModelFactory();
        ReadingOrder order = factory.createManifest("order");
        book.addReadingOrder(order);
        order.addSection(factory.createSection("section"));
        ContentNode story = BookBuilder.createStoryline(book);
        ScrollableContainer text = factory.createScrollableContainer();
        text.setText(content);
        // The Symbol family is set through a style sheet on the whole container, not per
        // character.
        ViewSource style = factory.createStyle("symbol");
        style.getDescriptor().setProperty(PropertyKey.FONT_FAMILY, book.getValueFactory().createStringValue("Symbol"));
        text.setStyleSheet(style);
        story.addChild(text);

        String root = Paths.get(getClass().getResource("/brazil-config").toURI()).getParent().toString();
        AppEnvironment.initialize("YJConversion", "kindle-conv",
                new String[] {"--realm=USAmazon", "--domain=all", "--root=" + root});
        LayoutState state = new LayoutState();
        state.setDirty(true);
        new ChainedVisitor(RunMode.MODE_INGESTION, state, new MetricsRecorderImpl(MetricName.CONTENT_FIXER),
                false, new ActivityContext(new ConversionConfig(ConversionConfig.ConfigType.REFLOWABLE_INGESTION)), "book")
                .open(book);
        // The same container object is returned, so the tests see the changes the chain made to it
        // in place.
        return text;
    }
}
