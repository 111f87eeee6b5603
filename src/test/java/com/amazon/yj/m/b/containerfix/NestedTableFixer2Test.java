/*
 * Builds an outer table whose only row holds one cell, and that cell holds a 2 by 2 table of text
 * cells. It then runs the ingestion visitor chain and prints the outer table's body. The expected
 * dump shows the nested table flattened into the outer body: the original row with an emptied box,
 * then one row per nested row, then a closing padding row. The factory field is set by the test
 * before the table helper reads it.
 */
package com.amazon.yj.m.b.containerfix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorderImpl;
import com.amazon.book.factory.BookFactory;
import com.amazon.document.model.enums.ContentKind;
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

class NestedTableFixer2Test {

    /**
     * Set at the start of the test; table() reads it, so table() works only after that assignment.
     */
    private BookFactory factory;

    @AfterEach
    void reset() {
        AppEnvironment.reset();
    }

    @Test
    void flattensANestedTableIntoRowsOfTheOuterTable() throws Exception {
        BookDocument book = new BookDocument();
        factory = book.getModelFactory();
        ReadingOrder order = factory.createManifest("order");
        book.addReadingOrder(order);
        order.addSection(factory.createSection("section"));
        ContentNode story = BookBuilder.createStoryline(book);

        // The nested table has two rows of two cells, r0c0 through r1c1, and sits inside a
        // layout-container cell of the outer table's single row.
        ItemHolder nested = table(2, 2);
        LayoutContainer cell = factory.createLayoutContainer();
        cell.addChild(nested);
        ItemHolder outer = factory.createItemHolder();
        ListContainer body = factory.createListContainer();
        GridContainer row = factory.createGridContainer();
        row.addChild(cell);
        body.addChild(row);
        outer.addChild(body);
        story.addChild(outer);

        // The environment has to be initialized from the classpath config root before the chain
        // runs, and it is reset after the test.
        String root = Paths.get(getClass().getResource("/brazil-config").toURI()).getParent().toString();
        AppEnvironment.initialize("YJConversion", "kindle-conv", new String[] {"--realm=USAmazon", "--domain=all", "--root=" + root});
        new ChainedVisitor(RunMode.MODE_INGESTION, new LayoutState(), new MetricsRecorderImpl(MetricName.CONTENT_FIXER),
                false, new ActivityContext(new ConversionConfig(ConversionConfig.ConfigType.REFLOWABLE_INGESTION)), "book")
                .open(book);

        // the nested rows follow the cell's own row, and a padding row closes the nested section
        assertEquals("TABLE_BODY[TABLE_ROW[BOX[]] TABLE_ROW[TEXT(r0c0) TEXT(r0c1)] TABLE_ROW[TEXT(r1c0) TEXT(r1c1)] TABLE_ROW[TEXT]]",
                dump(outer.getChildren2().get(0)));
    }

    /**
     * Builds a table holder with one body whose rows are grid containers of text cells named by
     * position; row 1, column 0 gives r1c0.
     */
    private ItemHolder table(int rows, int columns) {
        ItemHolder table = factory.createItemHolder();
        ListContainer body = factory.createListContainer();
        for (int r = 0; r < rows; r++) {
            GridContainer row = factory.createGridContainer();
            for (int c = 0; c < columns; c++) {
                ScrollableContainer text = factory.createScrollableContainer();
                text.setText("r" + r + "c" + c);
                row.addChild(text);
            }
            body.addChild(row);
        }
        table.addChild(body);
        return table;
    }

    /**
     * Only content-list kinds recurse. Content prints as TYPE(text), and any other kind prints as
     * its type alone. So the padding row's cell, shown as plain TEXT, has a text type but not the
     * content kind, while BOX[] is an empty content list.
     */
    private static String dump(Container2 c) {
        if (c.getContainerId() == ContentKind.CONTENT) {
            return c.getContainerType() + "(" + ((ScrollableContainer) c).getText(' ') + ")";
        }
        if (c.getContainerId() != ContentKind.CONTENT_LIST) {
            return c.getContainerType().toString();
        }
        StringBuilder sb = new StringBuilder(c.getContainerType() + "[");
        for (Container2 child : c.getChildren2()) {
            // Same spacing rule: a space before every child except the first.
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : " ").append(dump(child));
        }
        return sb.append(']').toString();
    }
}
