package com.amazon.table;

import com.amazon.conversion.NodeCollector;
import com.amazon.table.ContentModel.ElementType;
import com.amazon.table.StyleKeys.StyleKey;
import com.amazon.validation.ValidationContext;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonList;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Builds the cell grid, rows and columns of a table.
 */
public class TableBuilder {

    /** Hash handler. */
    private static final NodeCollector hasher = new NodeCollector();

    /** Content inspector. */
    private ContentInspector builder;

    /** Table. */
    private TableModel table;

    /** Resolver. */
    private ValidationContext resolver;

    /**
     * Creates a new builder for the given table.
     *
     * @param table Table to build.
     */
    public TableBuilder(final TableModel table,
        final ValidationContext resolver) {
        // Each builder keeps its own table, resolver and inspector.
        this.resolver = resolver;
        this.table = table;
        this.builder = new ContentInspector(resolver);
    }

    /**
     * Rows and columns read the grid filled by buildCells, and collectCells reads both, so the
     * order must stay.
     */
    public void process() {
        buildCells();
        buildRows();
        buildColumns();
        collectCells();
    }

    public TableModel getTable() {
        return this.table;
    }

    private void buildCells() {
        IonStruct tableStruct = table.getDocument();
        int tableRowIndex = 0;
        int maxRow = 0;
        int maxColumn = 0;
        boolean flag = true;
        List<IonStruct> tableRowDivs = new ArrayList<>();

        builder.collectTableRows((IonValue) tableStruct, tableRowDivs);
        // Provisional count of source rows; replaced below by the grid height, which includes row
        // spans.
        table.setRowCount(tableRowDivs.size());

        // all rows in table
        for (IonStruct tableRowDiv : tableRowDivs) {
            // iterate through table rows and cells
            int tableColumnIndex = 0;

            // cells of this row
            List<IonStruct> tableCellDivs = new ArrayList<>();
            // Each row is scanned on its own, but its cells are placed into the shared grid, where
            // cells spanning down from earlier rows already sit.
            builder.collectContentStructs(tableRowDiv, tableCellDivs);

            // All cells in rows
            for (IonStruct tableCellDiv : tableCellDivs) {

                // stores present rowIndex and colIndex for cell
                Entry<Integer, Integer> cell =
                    findCellPosition(tableRowIndex,
                    tableColumnIndex);

                // cell
                ContentItem state = new ContentItem(cell.getValue());

                // compute styles for current cell
                fillCellStyles(state, tableCellDiv);

                // set whether cell is empty or not
                state.setHidden(builder.isEmptyCell(tableCellDiv));

                // The type comes from the first child of the cell when it has children, else from
                // the cell itself.
                ElementType tempCellType = resolveCellType(tableCellDiv);
                state.setType(tempCellType);

                // get the table cell hash.
                state.addLength((long) hasher.computeHash(tableCellDiv));

                // get padding and add to state
                state.setExpanded(this.builder.hasPadding(tableCellDiv));

                // store rowspan and colspan in ContentItem
                int cellRowSpan = builder.getRowSpan(tableCellDiv);
                int cellColumnSpan =
                    builder.getColumnSpan(tableCellDiv);

                // Spans are stored so later passes can step over the positions a spanning cell
                // covers.
                state.setDepth(cellRowSpan);
                state.setLevel(cellColumnSpan);

                // look for rowspan/colspan
                // iterate cells as many times as rowspan/colspan
                for (int i = 0; i < cellRowSpan; i++) {
                    // Every covered position maps to the same state object. For a cell at (1,2)
                    // with rowspan 2 and colspan 3 the keys run from (1,2) to (2,4).
                    for (int j = 0; j < cellColumnSpan; j++) {
                        // set rowIndex and colIndex
                        int rowIndex = cell.getKey() + i;
                        int colIndex = cell.getValue() + j;

                        // create a new cell and store it
                        Entry<Integer, Integer> currentCell =
                            new SimpleEntry<>(rowIndex, colIndex);
                        // A later cell put on an occupied key replaces the earlier state there.
                        table.putCell(currentCell, state);

                        // assign rowIndex and maxColumn
                        maxRow = rowIndex + 1;

                        // The column count is taken only from the first source row, including its
                        // colspans; later rows do not widen it.
                        if (flag && maxColumn < colIndex + 1) {
                            maxColumn = colIndex + 1;
                        }
                    }
                }

                // progress to the next cell
                tableColumnIndex = tableColumnIndex + cellColumnSpan;
            }

            tableRowIndex = tableRowIndex + 1;
            // Cleared after the first row so maxColumn stops growing.
            flag = false;
        }

        // assign the correct number of rows and columns in table.
        table.setRowCount(maxRow);
        table.setColumnCount(maxColumn);
    }

    /**
     * Moves right from the requested column until a free slot is found, skipping positions taken
     * by row spans from rows above.
     */
    private Entry<Integer, Integer> findCellPosition(
        final int tableRowIndex,
        final int tableColumnIndex) {
        int tableRowPosition = tableRowIndex;
        int tableColumnPosition = tableColumnIndex;
        Entry<Integer, Integer> cell =
            new SimpleEntry<>(tableRowPosition, tableColumnPosition);

        // find the next free position
        while (table.hasCell(cell)) {
            // The entry is mutated in place and re-checked, so the returned key is the first
            // column not yet in the grid.
            tableColumnPosition = tableColumnPosition + 1;

            // set column index to next index
            cell.setValue(tableColumnPosition);
        }

        return cell;
    }

    /** Fill cell states from cell elements.
     *
     * @param state State of a cell.
     * @param tableCellDiv Table cell represent StyledNode structure.
     */
    private void fillCellStyles(final ContentItem state,
        final IonStruct tableCellDiv){
        HashMap<StyleKey, IonValue> styles = new HashMap<>();
        // get all styles for this element
        builder.collectStyleProperties(tableCellDiv, styles);

        // look in an inner element for more styling
        IonValue styleList = tableCellDiv.b("content_list");

        if (styleList == null) {
            state.addKeys(buildStyleSet(styles));
            return;
        }

        // collect styles of the first nested style node, without its style_events
        IonList styleListValueList = (IonList) styleList;
        for (IonValue styleListValue : styleListValueList) {
            // Only structs are checked; the search ends at the first style node found.
            if (styleListValue.p().equals(IonType.STRUCT)) {
                IonStruct cellDivValue = (IonStruct) styleListValue;
                boolean isStyleFound = hasher.isStyleNode(cellDivValue);
                if (isStyleFound) {
                    // Styles are read from a copy with its style events removed, so the cell's own
                    // struct keeps them.
                    cellDivValue = (IonStruct)
                        styleListValue.H_();
                    cellDivValue.e("style_events");
                    builder.collectStyleProperties(cellDivValue, styles);
                    break;
                }
            }
        }

        state.addKeys(buildStyleSet(styles));
    }

    private Set<StyledKey> buildStyleSet(
        final Map<StyleKey, IonValue> styles) {
        Set<StyledKey> currentStyles = new HashSet<>();

        // Values are kept as their string form, so two styles compare equal only when key and text
        // match.
        for (Entry<StyleKey, IonValue> entry : styles.entrySet()) {
            currentStyles.add(
                new StyledKey(entry.getKey(),
                entry.getValue().toString()));
        }

        return currentStyles;
    }

    /** Build rows with styled cells.
     *
     * The method add valid cells to a row.
     */
    private void buildRows() {
        int tableRowIndex;
        int tableColumnIndex;

        // iterate over rows and columns
        for (tableRowIndex = 0;
            tableRowIndex < table.getRowCount();
            tableRowIndex = tableRowIndex + 1) {
            // style all cells in this row
            CellStyle row = new CellStyle(tableRowIndex);

            // iterate over cells
            tableColumnIndex = 0;

            // Every grid position in range must hold a cell, or getCell returns null and
            // markup.isEmpty throws.
            while (tableColumnIndex < table.getColumnCount()) {
                // get cells with same row-column
                Entry<Integer, Integer> cellGridKey =
                    new SimpleEntry<>(
                        tableRowIndex,
                        tableColumnIndex);

                ContentItem markup = table.getCell(cellGridKey);
                row.addProperty(markup);

                if (markup.getHidden()) {
                    row.increment();
                }

                // jump to next block
                // -1 represent cursor displacement (column index)
                tableColumnIndex = tableColumnIndex - 1;
                // The cursor advances by the cell's column span. For a span of 2 at column 0 the next
                // column read is 2.
                tableColumnIndex = tableColumnIndex + markup.getLevel();
                tableColumnIndex = tableColumnIndex + 1;
            }

            // apply same default style to all available cells
            applyDefaultStyles(row);

            // add styled row into the table
            table.addRow(row);
        }
    }

    /** Build columns with styled cells.
     *
     * The method add valid cells to a column.
     */

    private void buildColumns() {
        int tableRowIndex;
        int tableColumnIndex;

        // iterate over rows and columns
        for (tableColumnIndex = 0;
            tableColumnIndex < table.getColumnCount();
            tableColumnIndex = tableColumnIndex + 1) {

            TableRow column = new TableRow();

            tableRowIndex = 0;

            while (tableRowIndex < table.getRowCount()) {
                // get cells with same row-column
                Entry<Integer, Integer> cellGridKey =
                    new SimpleEntry<>(
                        tableRowIndex,
                        tableColumnIndex);

                ContentItem markup = table.getCell(cellGridKey);

                column.addItem(markup);


                // jump to next block
                // -1 represent cursor displacement (row index)
                tableRowIndex = tableRowIndex - 1;
                // The cursor advances by the cell's row span, so a span of 3 at row 1 next
                // reads row 4.
                tableRowIndex = tableRowIndex + markup.getDepth();
                tableRowIndex = tableRowIndex + 1;
            }

            // add column into the table
            table.addColumn(column);
        }
    }

    /**
     * Apply font style and font weight to a row, normal unless a cell sets them.
     *
     * @param row Row in a table.
     */

   private void applyDefaultStyles(final CellStyle row) {
        boolean bAllEmpty = true;
        boolean bAllowFontStyle = true;
        boolean bAllowFontWeight = true;
        boolean bHasText = false;

        // default font style normal
        StyledKey fontStyle = new StyledKey(StyleKey.FONT_STYLE, "normal");

        // default font weight normal
        StyledKey fontWeight = new StyledKey(StyleKey.FONT_WEIGHT, "normal");

        // The last font style or weight found over all cells wins, so cells later in the row
        // override earlier ones.
        for (ContentItem cellState : row.getProperties()) {
            if (!cellState.getHidden()) {
                bAllEmpty = false;
            }

            // Set whenever any cell is not of TEXT type, which then blocks the defaults below.
            if ((cellState.getType() != ElementType.TEXT)) {
                bHasText = true;
            }

            for (StyledKey styleEntry : cellState.getKeys()) {
                StyleKey styleKey = styleEntry.getProperty();

                // found font style
                if (styleKey == StyleKey.FONT_STYLE) {
                    fontStyle = styleEntry;
                }

                // found font weight
                if (styleKey == StyleKey.FONT_WEIGHT) {
                    fontWeight = styleEntry;
                }
            }
        }
        // a row with a non-text cell or only empty cells gets no font styles
        if (bHasText || bAllEmpty) {
            // don't apply defaults
            bAllowFontStyle = false;
            bAllowFontWeight = false;
        }

        if (bAllowFontStyle) {
            row.addKey(fontStyle);
        }

        if (bAllowFontWeight) {
            row.addKey(fontWeight);
        }
    }

    /**
     * Find cell type from cell structure.
     *
     * @param tableCell Table cell structure.
     */
    private ElementType resolveCellType(final IonStruct tableCell) {
        List<IonStruct> cellDivChildren = builder.getContentList(tableCell);

        // init a default
        ElementType result = builder.getNodeType(tableCell);

        // An empty child list keeps the type of the cell itself.
        if (cellDivChildren.size() != 0) {
            result = builder.getNodeType(cellDivChildren.get(0));
        }

        return result;
    }

    /**
     * Row and column lists hold the same state objects, and a spanning cell can appear several
     * times; the set keeps each object once.
     */
    private void collectCells() {
        List<ContentItem> cellList = new ArrayList<>();

        for (CellStyle rowStyle : table.getRows()) {
            cellList.addAll(rowStyle.getProperties());
        }

        for (TableRow columnStyle : table.getColumns()) {
            cellList.addAll(columnStyle.getItems());
        }

        table.setCells(new HashSet<>(
            cellList
        ));
    }
}
