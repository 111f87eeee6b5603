/*
 * Builds tables of five rows by two columns, tags them with authored table_type attributes, and
 * runs the table semantic analyzer's check with the static app environment set up. A data table is
 * expected to get regional selection and a pan and zoom feature. A layout table is expected to get
 * no selection mode, plus a disable-stacking feature when its stacking attribute is false. A
 * layout table directly before a data table is expected to be retyped as data. newBook must run
 * before table, which reads the factory field.
 */
package com.amazon.yj.table.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.book.factory.BookFactory;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.reflow.layout.BookDocument;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.yj.rules.FlagHolder;

import config.loader.AppEnvironment;

import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TableSemanticAnalyzerTest {

    /**
     * Set by newBook and used by table, so it stays null until newBook runs.
     */
    private BookFactory factory;

    @AfterEach
    void reset() {
        AppEnvironment.reset();
    }

    private BookDocument book;
    private ContentNode story;

    @Test
    void authoredTableTypesDecideSelectionAndStacking() throws Exception {
        newBook();
        ItemHolder data = table(5, 2);
        data.getAttributes().setProperty("table_type", book.getValueFactory().createStringValue("data"));
        ItemHolder layout = table(5, 2);
        layout.getAttributes().setProperty("table_type", book.getValueFactory().createStringValue("layout"));
        layout.getAttributes().setProperty("doTableStacking", book.getValueFactory().createBooleanValue(false));
        // With this text between the two tables, the layout table is expected to stay a layout
        // table, unlike the adjacent case in the next test.
        ScrollableContainer between = factory.createScrollableContainer();
        between.setText("between");
        story.addChild(data);
        story.addChild(between);
        story.addChild(layout);

        analyze();

        assertEquals("yj.regional", data.getProperties().get(PropertyKey.TABLE_SELECTION_MODE).getString());
        assertEquals("pan_zoom", data.getProperties().get(PropertyKey.TABLE_FEATURES).getList().get(0).getString());
        assertNull(layout.getProperties().get(PropertyKey.TABLE_SELECTION_MODE));
        assertEquals("yj.disable_stacking", layout.getProperties().get(PropertyKey.TABLE_FEATURES).getList().get(0).getString());
    }

    @Test
    void aLayoutTableNextToADataTableBecomesADataTable() throws Exception {
        newBook();
        ItemHolder data = table(5, 2);
        data.getAttributes().setProperty("table_type", book.getValueFactory().createStringValue("data"));
        ItemHolder layout = table(5, 2);
        layout.getAttributes().setProperty("table_type", book.getValueFactory().createStringValue("layout"));
        // The layout table comes first and the data table follows it directly, with nothing
        // between them.
        story.addChild(layout);
        story.addChild(data);
        analyze();

        // The analyzer is expected to rewrite the authored attribute itself, not only the output
        // properties.
        assertEquals("data", layout.getAttributes().getProperty("table_type").getString());
        assertEquals("yj.regional", layout.getProperties().get(PropertyKey.TABLE_SELECTION_MODE).getString());
    }

    private void newBook() {
        book = new BookDocument();
        factory = book.getModelFactory();
        ReadingOrder order = factory.createManifest("order");
        book.addReadingOrder(order);
        order.addSection(factory.createSection("section"));
        story = BookBuilder.createStoryline(book);
    }

    private void analyze() throws Exception {
        // The environment is initialized from the classpath config root before the analyzer runs,
        // and it is reset after each test.
        String root = Paths.get(getClass().getResource("/brazil-config").toURI()).getParent().toString();
        AppEnvironment.initialize("YJConversion", "kindle-conv",
                new String[] {"--realm=USAmazon", "--domain=all", "--root=" + root});
        // check runs with a fresh flag holder, and the tests read the results from the tables
        // rather than from the flags.
        new TableSemanticAnalyzer(book, new ActivityContext(new ConversionConfig(ConversionConfig.ConfigType.REFLOWABLE_INGESTION)))
                .check(new FlagHolder());
    }

    /**
     * Builds a table holder with one body of grid-container rows, each holding text cells named by
     * position; row 4, column 1 gives r4c1.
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
}
