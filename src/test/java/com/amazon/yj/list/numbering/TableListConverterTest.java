/*
 * Builds a one-section book whose storyline holds a single table flagged with the isAmznListNode
 * metadata, each row holding a marker cell and a text cell. It runs the full ingestion visitor
 * chain over that book and prints the resulting tree with dump so the tests can compare shapes. A
 * run of numbered rows is expected to become one list, with its style and start offset taken from
 * the markers. A restart at one is expected to split the rows into two lists. The app environment
 * is initialized during each run and reset afterwards.
 */
package com.amazon.yj.list.numbering;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorderImpl;
import com.amazon.book.factory.BookFactory;
import com.amazon.document.model.enums.ContentKind;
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

class TableListConverterTest {

    /**
     * AppEnvironment is initialized statically inside convertTable, so it is reset after each test
     * to let the next one initialize it again.
     */
    @AfterEach
    void reset() {
        AppEnvironment.reset();
    }

    @Test
    void aMarkedTableOfNumberedRowsBecomesAnOrderedList() throws Exception {
        // The markers start at 3, so the list's start offset should be 3 rather than 1, and the
        // marker cells should be gone from the items.
        ContentNode story = convertTable(new String[][] {{"3.", "three"}, {"4.", "four"}});

        assertEquals("LIST[LIST_ITEM[TEXT(three)] LIST_ITEM[TEXT(four)]]", dump(story.getChildren2().get(0)));
        Container2 list = story.getChildren2().get(0);
        assertEquals(ListMarker.NUMERIC.getListTypeString(), list.getDebugInfo().getProperty(PropertyKey.LIST_STYLE).getString());
        assertEquals(3L, list.getDebugInfo().getProperty(PropertyKey.LIST_START_OFFSET).getLong());
    }

    @Test
    void numbersThatStartAgainAtOneBecomeTwoLists() throws Exception {
        // The markers run 1, 2, 1, 2, and the drop from 2 back to 1 at the third row is where the
        // story should split.
        ContentNode story = convertTable(new String[][] {{"1.", "one"}, {"2.", "two"}, {"1.", "again"}, {"2.", "more"}});

        // the second run starts again at one, so it is a list of its own
        assertEquals(2, story.getChildCount());
        assertEquals("LIST[LIST_ITEM[TEXT(one)] LIST_ITEM[TEXT(two)]]", dump(story.getChildren2().get(0)));
        assertEquals("LIST[LIST_ITEM[TEXT(again)] LIST_ITEM[TEXT(more)]]", dump(story.getChildren2().get(1)));
    }

    /** Runs the content fixer over a book holding one table marked as a list, of these rows, and gives its story back. */
    private ContentNode convertTable(String[][] rows) throws Exception {
        BookDocument book = new BookDocument();
        BookFactory factory = book.getModelFactory();
        ReadingOrder order = factory.createManifest("order");
        book.addReadingOrder(order);
        order.addSection(factory.createSection("section"));
        ContentNode story = BookBuilder.createStoryline(book);

        ItemHolder table = factory.createItemHolder();
        // This boolean metadata flag is what makes the table a marked table in the sense of the
        // test names.
        table.getMetadata().setProperty("isAmznListNode", book.getValueFactory().createBooleanValue(true));
        ListContainer body = factory.createListContainer();
        // Each row becomes a grid container with one text container per cell, in order, so the
        // first cell of every row holds the marker.
        for (String[] cells : rows) {
            GridContainer row = factory.createGridContainer();
            for (String cell : cells) {
                ScrollableContainer text = factory.createScrollableContainer();
                text.setText(cell);
                row.addChild(text);
            }
            body.addChild(row);
        }
        table.addChild(body);
        story.addChild(table);

        // The config root is the parent folder of the config resource on the test classpath. If
        // that resource is missing, getResource returns null and toURI throws a
        // NullPointerException.
        String root = Paths.get(getClass().getResource("/brazil-config").toURI()).getParent().toString();
        AppEnvironment.initialize("YJConversion", "kindle-conv",
                new String[] {"--realm=USAmazon", "--domain=all", "--root=" + root});
        // Runs the ingestion chain with a fresh layout state and a content-fixer metrics recorder.
        // open changes the book in place, which is why the story built above is what gets
        // returned.
        new ChainedVisitor(RunMode.MODE_INGESTION, new LayoutState(), new MetricsRecorderImpl(MetricName.CONTENT_FIXER),
                false, new ActivityContext(new ConversionConfig(ConversionConfig.ConfigType.REFLOWABLE_INGESTION)), "book")
                .open(book);
        return story;
    }

    /**
     * Content containers print as TYPE(text), with their text joined by spaces. Every other
     * container prints as TYPE[children], recursing down the tree.
     */
    private static String dump(Container2 c) {
        if (c.getContainerId() == ContentKind.CONTENT) {
            return c.getContainerType() + "(" + ((ScrollableContainer) c).getText(' ') + ")";
        }
        StringBuilder sb = new StringBuilder(c.getContainerType() + "[");
        for (Container2 child : c.getChildren2()) {
            // A space goes before every child except the first, detected by whether the buffer
            // still ends in the opening bracket; two items give LIST[A B].
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : " ").append(dump(child));
        }
        return sb.append(']').toString();
    }
}
