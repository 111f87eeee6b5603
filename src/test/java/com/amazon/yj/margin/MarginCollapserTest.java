/*
 * Builds blocks in a fresh storyline, gives each its own style sheet of em lengths or string
 * values, runs the ingestion visitor chain, and reads the resulting style properties back. newBook
 * must run before paragraph, style or the box set-up, since those use the book, factory and story
 * fields it sets, and fix runs last. Adjacent vertical margins are expected to collapse to the
 * larger one, kept on the later block. A block after a left float is expected to clear it, with
 * its top margin reduced by the float's height.
 */
package com.amazon.yj.margin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorderImpl;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.BookFactory;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.PropertyValue2;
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

class MarginCollapserTest {

    /**
     * Set by newBook and shared by the helpers, so each test builds into the book it started.
     */
    private BookDocument book;
    private BookFactory factory;
    private ContentNode story;

    @AfterEach
    void reset() {
        AppEnvironment.reset();
    }

    private void newBook() {
        book = new BookDocument();
        factory = book.getModelFactory();
        ReadingOrder order = factory.createManifest("order");
        book.addReadingOrder(order);
        order.addSection(factory.createSection("section"));
        story = BookBuilder.createStoryline(book);
    }

    private void fix() throws Exception {
        String root = Paths.get(getClass().getResource("/brazil-config").toURI()).getParent().toString();
        AppEnvironment.initialize("YJConversion", "kindle-conv",
                new String[] {"--realm=USAmazon", "--domain=all", "--root=" + root});
        new ChainedVisitor(RunMode.MODE_INGESTION, new LayoutState(), new MetricsRecorderImpl(MetricName.CONTENT_FIXER),
                false, new ActivityContext(new ConversionConfig(ConversionConfig.ConfigType.REFLOWABLE_INGESTION)), "book")
                .open(book);
    }

    /**
     * Appends the block to the story in call order, so two calls in a row give two adjacent
     * blocks.
     */
    private ScrollableContainer paragraph(String text, Object... keysAndEms) {
        ScrollableContainer p = factory.createScrollableContainer();
        p.setText(text);
        style(p, keysAndEms);
        story.addChild(p);
        return p;
    }

    /**
     * Takes alternating key and value arguments: a String value becomes a string property, and any
     * other value is cast to Double and becomes an em length. An odd argument count throws
     * ArrayIndexOutOfBoundsException, and a value that is neither String nor Double throws
     * ClassCastException. The style name comes from the container's identity hash code, so each
     * container gets its own name unless two hash codes collide.
     */
    private void style(Container2 c, Object... keysAndValues) {
        ViewSource style = factory.createStyle("s" + System.identityHashCode(c));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            style.getDescriptor().setProperty((PropertyKey) keysAndValues[i], v instanceof String
                    ? book.getValueFactory().createStringValue((String) v)
                    : book.getValueFactory().createDoubleValueWithUnit((Double) v, UnitType.UNIT_EM));
        }
        c.setStyleSheet(style);
    }

    /**
     * Reads from the container's style sheet after the run; a null result means the property is
     * absent there.
     */
    private static PropertyValue2 get(Container2 c, PropertyKey key) {
        return c.getStyleSheet().getDescriptor().getProperty(key);
    }

    @Test
    void adjacentBlockMarginsCollapse() throws Exception {
        newBook();
        ScrollableContainer first = paragraph("first", PropertyKey.MARGIN_BOTTOM, 1.0);
        ScrollableContainer second = paragraph("second", PropertyKey.MARGIN_TOP, 2.0);
        fix();
        // the larger margin stays, on the second block only
        assertNull(get(first, PropertyKey.MARGIN_BOTTOM));
        // Of the bottom margin of 1 em and the top margin of 2 em, the 2 em value survives and
        // keeps its em unit.
        assertEquals(2.0, get(second, PropertyKey.MARGIN_TOP).getMeasure().getAmount(), 1e-9);
        assertEquals(UnitType.UNIT_EM, get(second, PropertyKey.MARGIN_TOP).getMeasure().getUnit());
    }

    @Test
    void aFloatIsClearedByShorteningTheNextMargin() throws Exception {
        newBook();
        LayoutContainer box = factory.createLayoutContainer();
        ScrollableContainer inner = factory.createScrollableContainer();
        inner.setText("float");
        box.addChild(inner);
        // A left float 3 em tall, followed by a block with a top margin of 5 em.
        style(box, PropertyKey.FLOAT, "left", PropertyKey.HEIGHT, 3.0);
        story.addChild(box);
        ScrollableContainer next = paragraph("next", PropertyKey.MARGIN_TOP, 5.0);
        fix();
        // the next block clears the float and keeps only the margin beyond the float's height
        assertEquals("left", get(next, PropertyKey.CLEAR).getString());
        // The 5 em top margin minus the 3 em float height gives the 2 em expected here.
        assertEquals(2.0, get(next, PropertyKey.MARGIN_TOP).getMeasure().getAmount(), 1e-9);
    }
}
