package com.amazon.yj.m.b.containerfix;

import com.amazon.anchor.Anchor;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.LogShortcuts;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.style.YjStyleUtils;
import com.amazon.kfx.features.Pair;
import com.amazon.yj.constants.BorderPropertySets;
import com.amazon.yj.list.numbering.LabelFormatterFactory;
import com.amazon.yj.model.convert.ConversionState;
import com.amazon.yj.m.b.table.CellMergeContext;
import com.amazon.yj.merge.callbacks.StringResolver;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.constant.TableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class responsible for flattening tables nested inside TEXT/BOX/LIST
 * containers of table cells.
 */
public class NestedTableFixer {

    private static final Logger2 log = MessageLoaderFactory.getInstance();

    private final ItemHolder container;

    private final CellMergeContext context;

    private final ContainerMapping rowMover;

    /**
     * Index of the last moved table in its new parent, -1 if unknown
     */
    private int insertIndex;

    /**
     * Instantiate <code>NestedTableFixer</code>
     */
    public NestedTableFixer(final ItemHolder container, final CellMergeContext context, final ContainerMapping rowMover) {
        this.container = container;
        this.context = context;
        this.rowMover = rowMover;
        this.insertIndex = -1;
    }

    /**
     * Flattens the given table as long as it is nested in a table cell.
     *
     * @param nc the nested table
     * @param listBehind list item indices of the nested tables
     */
    public void fixNestedTables(final ItemHolder nc, final Map<ItemHolder, Integer> listBehind) {
        // if not nested inside another table cell, return
        if (!TableUtils.isNestedInCell(nc)) {
            return;
        }

        // flatten nested table in table cell
        fixNestedTable(nc, listBehind);

        // stop when the siblings following the table contain tables
        if (hasNonEmptySiblingsAfter(nc)) {
            // Flattening stops while a later sibling of the table still holds tables, so those
            // tables are handled before this one is lifted further.
            return;
        }

        // Recursing with the same table flattens it once per level: each pass lifts it out of one
        // more enclosing cell, and the isNestedInCell check ends the recursion once no cell
        // encloses it.
        fixNestedTables(nc, listBehind);
    }

    /**
     * Flattens one nested table into the surrounding table or list.
     *
     * @param nestedTable nested table
     * @param listBehind list item indices of the nested tables
     */
    private void fixNestedTable(final ItemHolder nestedTable, final Map<ItemHolder, Integer> listBehind) {
        if (nestedTable == null) {
            return;
        }

        final boolean isListInCell = TableUtils.isNestedInCell(nestedTable);

        // parent of the nested table: Box/Text/List container
        final Container2 containerWrapper = nestedTable.getParent();

        final Container2 table = containerWrapper == null ? null : containerWrapper.getParent();

        if (table == null || (!TableUtils.isBoxOrText(containerWrapper) && !isListInCell)) {
            return;
        }

        // LIST case: has a table with border in a list
        if (isListInCell && TableUtils.hasBorderOnEdges(table, this.context.getDocument())) {
            final Anchor source = SourceMap.getInstance().createSource(nestedTable);

            LogShortcuts.log(MessageCode.YJ_CONTAINER_FIXER_NESTED_TABLE_INSIDE_LIST_WITH_BORDER, source.resolve(),
                    new String[0]);
        }

        log.debug(MessageCode.YJ_CONTENT_FIXER_GENERAL_LOG,
                "MultiLevel Nested Table Found inside TEXT/BOX/LIST container in class:" + getClass().getName());

        // The index is taken before reorderListItems removes the wrapper, because
        // moveItemsToNewList needs the wrapper's original position in the list.
        final int indexOfNestedTable = table.getChildren2().indexOf(containerWrapper);

        // The border and child-position checks are also taken before the wrapper is emptied, since
        // later steps change both.
        final boolean hasTableBorder = TableUtils.hasTableBorder(nestedTable, this.context.getDocument());

        // whether the nested table is not the first child of its wrapper
        final boolean notFirstChild = containerWrapper.getChildren2().indexOf(nestedTable) != 0;

        // LIST case: does the nested table have a marginRight property
        final boolean isMarginRightPresent = TableUtils.hasProperty(nestedTable.getStyleSheet(), PropertyKey.MARGIN_RIGHT);

        boolean needsGap = false;

        // flush the items of the wrapper onto the outer table/list and remove
        // the wrapper
        reorderListItems(nestedTable, isListInCell);

        // copy the fillColor of the wrapper to the cells of the nested table
        applyFillColorToRows(containerWrapper, nestedTable);

        if (isListInCell) {
            // The list marker goes in the first row when the table has no border or is not the
            // first child of its wrapper; otherwise it goes in the second row.
            final boolean isBorderApplicableLIST = !hasTableBorder || notFirstChild;

            // An explicit LIST_START_OFFSET on the list wins. Otherwise the marker number is the
            // stored item index plus one; for example, index 2 gives marker 3. A table missing
            // from listBehind causes a NullPointerException when it is unboxed.
            final int listOffset = table.getDebugInfo().hasProperty(PropertyKey.LIST_START_OFFSET)
                    ? (int) table.getDebugInfo().getProperty(PropertyKey.LIST_START_OFFSET).getLong() : listBehind.get(nestedTable) + 1;

            // set list marker cell text
            setListMarkerText(nestedTable, table, isBorderApplicableLIST, listOffset);

            // move the remaining list items to a new list after the nested table
            moveItemsToNewList(table, indexOfNestedTable, listOffset + 1);

            // when no items are left, remove the list
            if (table.getChildCount() == 0) {
                // An emptied list is mapped to the nested table before it is detached, so
                // references to the list resolve to the table that replaced it.
                rowMover.addContainerMapping(table, nestedTable);

                if (table.getParent() != null) {
                    table.getParent().removeChild(table);
                }
            }

            // Has a table with marginRight in a list
            needsGap = isMarginRightPresent ? isMarginRightPresent : needsGapBetween(nestedTable, containerWrapper, table);
        }

        // add border and padding
        addBorderPadding(containerWrapper, nestedTable, false, needsGap);

        // the nested table may have been moved to a different container
        final Container2 containerWrapper1 = nestedTable.getParent();
        final Container2 table1 = containerWrapper1 == null ? null : containerWrapper1.getParent();

        // reset inherited styles of the container now holding the nested table
        collectInheritedStyles(containerWrapper1);

        if (table1 != null) {
            applyFillColorToRows(table1, nestedTable);

            TableUtils.copyFillColor(table1, containerWrapper1, false, this.context);
        }
    }

    /**
     * <p>
     * Determines if spacing is required between the nested table and its
     * surrounding content.
     * </p>
     *
     * <p>
     * Spacing is required if:
     *
     * <ul>
     *  <li>The container wrapper has right padding or margin.</li>
     *  <li>The table container has right padding or margin.</li>
     *  <li>The parent of the nested table has a relative right padding.</li>
     * </ul>
     *
     * </p>
     *
     * @param nestedTable   The nested table.
     * @param containerWrapper     The container wrapper holding the nested table.
     * @param table_container     The table container.
     *
     * @return True if spacing is needed, false otherwise.
     */
    private boolean needsGapBetween(final ItemHolder nestedTable, final Container2 containerWrapper,
            final Container2 table_container) {
        if (nestedTable == null || containerWrapper == null || table_container == null) {
            return false;
        }

        // container wrapper (contains nested table) has padding or margin
        if (hasRightSpacing(containerWrapper)) {
            return true;
        }

        // table container (contains container wrapper) has padding or margin
        if (hasRightSpacing(table_container)) {
            return true;
        }

        final Container2 nestedTableWrapper = nestedTable.getParent();

        // After reorderListItems the table's parent is usually the list's parent, so it is that
        // container's relative right padding that is checked here.
        return nestedTableWrapper != null && nestedTableWrapper.getStyleSheet() != null
                && TableUtils.isRelativeSizeProperty(nestedTableWrapper.getStyleSheet(), PropertyKey.PADDING_RIGHT);
    }

    /**
     * <p>
     * Moves the children of the wrapper of the nested table: non-table
     * children are wrapped into rows of the neighbouring tables, and the
     * tables are moved out of the wrapper.
     * </p>
     *
     * @param nestedTable
     *                      The nested table to flatten
     *
     * @param isListInCell
     *                      A boolean flag which denotes whether the nestedTable is in a List or not
     */
    private void reorderListItems(final ItemHolder nestedTable, final boolean isListInCell) {
        // parent of the nestedTable: Box/Text/List container
        final Container2 containerWrapper = nestedTable.getParent();

        final Container2 table = containerWrapper == null ? null : containerWrapper.getParent();

        if (table == null) {
            return;
        }

        final boolean hasTableBorder = TableUtils.hasTableBorder(nestedTable, this.context.getDocument());

        // whether the nested table is not the first child of its wrapper
        final boolean notFirstChild = containerWrapper.getChildren2().indexOf(nestedTable) != 0;

        // single child
        final boolean isSingleChild = containerWrapper.getChildCount() == 1;

        // the tables processed
        final List<ItemHolder> processedTables = new ArrayList<ItemHolder>();

        // non-table children waiting to be wrapped into rows
        final List<Container2> stackWithStyles = new ArrayList<Container2>();

        final List<Container2> childrenInContainer = containerWrapper.getChildren2();

        // iterates over all children, starting with the last one
        while (!childrenInContainer.isEmpty()) {
            // Children are taken from the end, so non-table children collected before a table are
            // the ones that follow it in the wrapper and become rows appended to that table.
            final Container2 childCurrent = childrenInContainer.get(childrenInContainer.size() - 1);

            normalizeTable(childCurrent, isSingleChild, isListInCell);

            // The child is detached before it is used, so the loop ends once the wrapper is empty.
            containerWrapper.removeChild(childCurrent);

            if (TableUtils.isTable(childCurrent)) {
                // the children following this table become rows appended to it
                while (!stackWithStyles.isEmpty()) {
                    // stackWithStyles keeps document order because every item is added at the
                    // front, so removing index 0 appends the rows in their original order.
                    final Container2 oldChild = stackWithStyles.remove(0);

                    // the max column count in the residual table
                    final int residualTableColumnCount = (int) TableUtils.maxColumnCount((ItemHolder) childCurrent);

                    insertCellRow(oldChild, containerWrapper,
                            TableUtils.findChildOfType(childCurrent, ElementType2.TABLE_BODY),
                            residualTableColumnCount, false);
                }

                // Adding at the front keeps processedTables in document order even though the
                // wrapper is walked backwards.
                processedTables.add(0, (ItemHolder) childCurrent);
            } else {
                stackWithStyles.add(0, childCurrent);
            }
        }

        // Whatever is left on the stack came before the first table; processedTables cannot be
        // empty here only if the wrapper held at least one table.
        if (!stackWithStyles.isEmpty()) {
            final ItemHolder nestedTable2 = processedTables.get(0);

            // the children before the first table become rows prepended to it
            while (!stackWithStyles.isEmpty()) {
                // These rows are prepended one by one, so they are taken from the end of the
                // stack; the first child ends up as the first row.
                final Container2 oldChild = stackWithStyles.remove(stackWithStyles.size() - 1);

                // the max column count in the residual table
                final int residualTableColumnCount2 = (int) TableUtils.maxColumnCount(nestedTable2);

                insertCellRow(oldChild, containerWrapper,
                        TableUtils.findChildOfType(nestedTable2, ElementType2.TABLE_BODY), residualTableColumnCount2,
                        true);
            }
        }

        // This uses the same condition as isBorderApplicableLIST: such tables get an extra leading
        // padding column, whose first cell later holds the list marker.
        if (isListInCell && (!hasTableBorder || notFirstChild)) {
            for (final Container2 table2 : processedTables) {
                // copy fillColor to cells from table
                applyFillColorToRows(table2, table2);

                collectInheritedStyles(table2);

                addFirstRowPadding(table2);
            }
        }

        rearrangeNodes(containerWrapper, table, processedTables, isListInCell);
    }

    /**
     * Moves header and footer rows into the table body and rolls the table
     * styles down to the cells.
     *
     * @param table child of the wrapper being flattened
     * @param isSingleChild whether the child is the only one of its wrapper
     * @param isListInCell whether the nested table is in a list
     */
    private void normalizeTable(final Container2 table, final boolean isSingleChild, final boolean isListInCell) {
        if (table == null || !ElementType2.TABLE.equals(table.getContainerType())) {
            return;
        }

        boolean headerMoved = false;

        boolean footerMoved = false;

        final Container2 parent = table.getParent();

        if (parent == null) {
            return;
        }

        final boolean hasBorder = TableUtils.hasBorderOnEdges(parent, this.context.getDocument());

        // A lone child in a cell without edge borders keeps its header and footer. Otherwise those
        // sections become body rows, so the padding rows and columns added later wrap all rows.
        if (!isSingleChild || hasBorder) {
            headerMoved = moveSectionToBody(table, ElementType2.TABLE_HEADER);
            footerMoved = moveSectionToBody(table, ElementType2.TABLE_FOOTER);
        }

        // Table styles are rolled down only when the shape of the table changed, when it shares
        // its wrapper with other children, or when it is in a list.
        if (headerMoved || footerMoved || !isSingleChild || isListInCell) {
            applyTableBodyStyles(table);

            final boolean hasTableBorder = TableUtils.hasTableBorder((ItemHolder) table, this.context.getDocument());

            rollDownTableStyles((ItemHolder) table, isListInCell && hasTableBorder);
        }
    }

    /**
     * <p>
     * Moves the rows of the table header or footer into the table body and
     * removes the header or footer.
     * </p>
     *
     * @param table The <code>u1:table</code>.
     * @param type  The type of child (header or footer) to move.
     * @return True if rows were moved, false otherwise.
     */
    private boolean moveSectionToBody(final Container2 table, final ElementType2 type) {
        final Container2 wrapper = TableUtils.findChildOfType(table, type);

        if (wrapper == null) {
            return false;
        }

        final List<Container2> children = wrapper.getChildren2();

        if (children == null || children.isEmpty()) {
            return false;
        }

        Container2 tableBody = TableUtils.findChildOfType(table, ElementType2.TABLE_BODY);

        // header rows go before the body rows, footer rows after them
        final boolean isHeader = type.equals(ElementType2.TABLE_HEADER);

        if (tableBody == null) {
            tableBody = this.context.getDocument().getModelFactory().createListContainer();

            table.appendChild(tableBody);
        }

        while (!children.isEmpty()) {
            // Header rows are taken from the end and each is inserted at index 0, so they keep
            // their order ahead of the existing body rows. Footer rows are taken from the front
            // and appended, so they also keep their order.
            final int removalIndex = isHeader ? children.size() - 1 : 0;

            final Container2 row = children.get(removalIndex);

            // remove from header/footer
            wrapper.removeChild(row);

            // prepend for header, append for footer
            if (tableBody.getChildCount() == 0 || !isHeader) {
                tableBody.appendChild(row);
            } else {
                tableBody.insertChild(row, 0);
            }

            // set header/footer properties to the cells of the row moved
            moveHeaderOrFooterToBody(wrapper, row);

            // The mapping records that the row now stands in for the removed header or footer.
            rowMover.addContainerMapping(wrapper, row);
        }

        // after consuming all rows, header is removed
        table.removeChild(wrapper);

        log.debug(MessageCode.YJ_CONTENT_FIXER_GENERAL_LOG,
                "Table Header/Footer removed and attached to table Body in class:" + getClass().getName());

        return true;
    }

    /**
     * <p>
     * Copies the styles of the table header or footer to a row moved out of it.
     * </p>
     *
     * @param header The table header or footer.
     * @param row The row moved to the table body.
     */
    private void moveHeaderOrFooterToBody(final Container2 header, final Container2 row) {
        if (header == null || row == null || header.getStyleSheet() == null) {
            return;
        }

        // copy the fillColor of the header to the cells as the header will be
        // removed
        if (TableUtils.hasProperty(header.getStyleSheet(), PropertyKey.FILL_COLOR)
                && !TableUtils.hasProperty(row.getStyleSheet(), PropertyKey.FILL_COLOR)) {
            final List<Container2> cells = row.getChildren2();

            for (final Container2 cell : cells) {
                TableUtils.copyFillColor(header, cell, false, this.context);
            }
        }

        // preserve potential styles
        TableUtils.copyCellProperties(header, row, this.context);
    }

    /**
     * <p>
     * Rearrange the nodes in list cell after flatten a nested table.
     * </p>
     *
     * @param containerWrapper
     *                 Paragraph/List Cell
     *
     * @param table
     *                 Table or row Container
     *
     * @param processedTables
     *                 The list of tables after flattened
     *
     * @param isListInCell
     *                 Whether the tables are moved after the list
     */
    private void rearrangeNodes(final Container2 containerWrapper, final Container2 table,
                                       final List<ItemHolder> processedTables, final boolean isListInCell) {

        if (containerWrapper == null || table == null || table.getParent() == null) {
            return;
        }

        final int containerWrapperIndex = table.getChildren2().indexOf(containerWrapper);

        final int indexOfTableContainingNestedTable = table.getParent().getChildren2().indexOf(table);

        // in a list the tables go after the list, else where the wrapper was
        final int nestedTableInsertionIndex = isListInCell ? indexOfTableContainingNestedTable + 1
                : containerWrapperIndex;

        // The last table in document order is remembered before the loop empties processedTables.
        final ItemHolder lastAddedAnchor = processedTables.get(processedTables.size() - 1);

        table.removeChild(containerWrapper);

        final Container2 nestedTableRowParent = isListInCell ? table.getParent() : table;

        while (!processedTables.isEmpty()) {
            // The tables are inserted last-first at one fixed index, so they end up in document
            // order. When the index is past the end they are appended instead, which also happens
            // last-first.
            final ItemHolder nestedTable2 = processedTables.remove(processedTables.size() - 1);

            if (nestedTableRowParent.getChildCount() == 0 || nestedTableInsertionIndex >= nestedTableRowParent.getChildCount()) {
                nestedTableRowParent.appendChild(nestedTable2);
            } else {
                nestedTableRowParent.insertChild(nestedTable2, nestedTableInsertionIndex);
            }

            TableUtils.copyCellProperties(containerWrapper, nestedTable2, this.context);
        }

        this.rowMover.addContainerMapping(containerWrapper, nestedTableRowParent);

        // remember where the last table was placed
        this.insertIndex = lastAddedAnchor.getParent() == null ? -1
                : lastAddedAnchor.getParent().getChildren2().indexOf(lastAddedAnchor);
    }

    /**
     * Wraps a cell into a new row and adds the row to the table body.
     *
     * @param cell          The cell to wrap.
     * @param wrapper       Container whose styles are copied to the cell, may be null.
     * @param tableBody     The table body receiving the row.
     * @param columnCount   Column span of the cell.
     * @param isPrepend     Row is added as first child of the body.
     */
    private void insertCellRow(final Container2 cell, final Container2 wrapper, final Container2 tableBody,
            final int columnCount, final boolean isPrepend) {
        final GridContainer row = this.context.getDocument().getModelFactory().createGridContainer();

        if (wrapper != null) {
            TableUtils.copyCellProperties(wrapper, cell, this.context);
            TableUtils.copyFillColor(wrapper, cell, false, this.context);
        }

        // a horizontal rule is wrapped in a spanning cell
        if (ElementType2.HR.equals(cell.getContainerType())) {
            final Container2 ruleCell = TableUtils.createCell(columnCount, 1, null, this.context.getDocument(),
                    this.context.getStyles());

            ruleCell.appendChild(cell);

            row.appendChild(ruleCell);
        } else {
            row.appendChild(cell);
        }

        if (isPrepend) {
            tableBody.insertChild(row, 0);
        } else {
            tableBody.appendChild(row);
        }

        if (!ElementType2.HR.equals(cell.getContainerType())) {
            TableUtils.setSpanAmount(columnCount, cell, PropertyKey.TABLE_COLUMN_SPAN, this.context.getDocument(),
                    this.context.getStyles());
        }
    }

    /**
     * Adds padding cells and rows around the table body to mimic the border
     * and padding of the parent cell.
     *
     * @param cell                  Parent cell of the nested table
     * @param containerWrapper      Nested table or its table body
     * @param forcePadding          Add the padding even without border on the parent cell
     * @param needsGap              Only add the padding cell after the cells
     */
    private void addBorderPadding(final Container2 cell, final Container2 containerWrapper, final boolean forcePadding,
            final boolean needsGap) {
        if (!TableUtils.hasBorderOnEdges(cell, this.context.getDocument()) && !forcePadding && !needsGap) {
            return;
        }

        // when the wrapper is a table body, the cell is the table
        final ItemHolder table = (ItemHolder) (ElementType2.TABLE_BODY.equals(containerWrapper.getContainerType())
                ? cell
                : containerWrapper);

        final ListContainer tableBody = (ListContainer) TableUtils.findChildOfType(table, ElementType2.TABLE_BODY);

        if (tableBody == null || tableBody.getChildCount() == 0) {
            return;
        }

        final DocumentModel document = this.context.getDocument();

        final StyleCacheManager cc = this.context.getStyles();

        final int rowCount = tableBody.getChildCount();

        final int tableBodyColumnCount = (int) TableUtils.maxColumnCount(table);

        // Every body row is assumed to be a GridContainer, or the cast fails.
        final GridContainer firstBodyRow = (GridContainer) tableBody.getChildren2().get(0);

        // last table body row
        final GridContainer lastBodyRow = (GridContainer) tableBody.getChildren2().get(tableBody.getChildCount() - 1);

        // The empty cell fills the columns that the first row lacks compared with the widest row.
        // maxColumnCount minus countColumns gives that number; for example, 4 minus 3 gives a span
        // of 1. The cell is created even when the span is below 1 but is then not added.
        final int colSpanAmount = tableBodyColumnCount - (int) TableUtils.countColumns(firstBodyRow);

        final Container2 emptyCell = TableUtils.createCell(colSpanAmount, 1, null, document, cc);

        // add the empty cell only with a positive span
        if (colSpanAmount >= 1) {
            firstBodyRow.appendChild(emptyCell);
        }

        applyFillColor(firstBodyRow);

        collectInheritedStyles(firstBodyRow);

        applyFillColor(lastBodyRow);

        collectInheritedStyles(lastBodyRow);

        // padding column after the cells
        addPaddingCell(cell, firstBodyRow, rowCount, BorderPropertySets.LEFT_BORDER_MAP, PropertyKey.PADDING_RIGHT,
                false);

        // With a gap needed, only the trailing padding column is added; the leading column and the
        // top and bottom padding rows are skipped.
        if (needsGap) {
            return;
        }

        // padding column before the cells
        addPaddingCell(cell, firstBodyRow, rowCount, BorderPropertySets.RIGHT_BORDER_MAP, PropertyKey.PADDING_LEFT,
                true);

        // padding row above the rows
        addPaddingColumn(tableBody, tableBodyColumnCount, cell, BorderPropertySets.BOTTOM_BORDER_MAP,
                PropertyKey.PADDING_TOP, true);

        // padding row below the rows
        addPaddingColumn(tableBody, tableBodyColumnCount, cell, BorderPropertySets.TOP_BORDER_MAP,
                PropertyKey.PADDING_BOTTOM, false);

        log.debug(MessageCode.YJ_CONTENT_FIXER_GENERAL_LOG,
                "New rows and columns are introduced and stamped with border and padding properties to mimic border in class:"
                        + getClass().getName());

        collectInheritedStyles(table);

        collectInheritedStyles(tableBody);
    }

    /**
     * <p>
     * Adds a padding cell as first/last child of the row element.
     * </p>
     *
     * @param cell              Parent cell holding the table.
     * @param bodyRow           Row in the table body.
     * @param rowCount          Overall row count to span the cell.
     * @param borderProperties  Border properties to modify.
     * @param paddingProperty   Padding property to add.
     * @param isPrepend         Cell is added as first child of the row.
     */
    private void addPaddingCell(final Container2 cell, final Container2 bodyRow, final int rowCount,
                                       final Map<PropertyKey, PropertyKey> borderProperties, final PropertyKey paddingProperty, final boolean isPrepend) {

        if (cell == null || bodyRow == null) {
            return;
        }

        // The padding cell spans all body rows; for example, 5 rows give a 1x5 cell, so one cell
        // in the first row makes the whole side column.
        final Container2 paddingCell = TableUtils.createCell(1, rowCount, null, this.context.getDocument(),
                this.context.getStyles());

        if (isPrepend) {
            bodyRow.insertChild(paddingCell, 0);
        } else {
            bodyRow.appendChild(paddingCell);
        }

        // Without border properties or a padding key, the cell is added with no styles;
        // addFirstRowPadding relies on this.
        if (borderProperties == null || borderProperties.isEmpty() || paddingProperty == null) {
            return;
        }

        applyPaddingStyles(borderProperties, Pair.of(paddingProperty, PropertyKey.PADDING),
                paddingCell, cell);
    }

    /**
     * <p>
     * Insert padding row as first/last child of the table body.
     * </p>
     *
     * @param tableBody         The table body to add padding row as first/last child.
     * @param columnCount       Column count to add row padding.
     * @param tableOrBodyCell   The current table or cell;
     * @param borderProperties  Border properties to modify.
     * @param paddingProperty   The padding property against the border property(key) in the map.
     * @param isPrepend         True if padding row is to be inserted as the first, otherwise, last.
     */
    private void addPaddingColumn(final Container2 tableBody, final int columnCount, final Container2 tableOrBodyCell,
                                         final Map<PropertyKey, PropertyKey> borderProperties, final PropertyKey paddingProperty,
                                         final boolean isPrepend) {

        if (tableBody == null || tableOrBodyCell == null || paddingProperty == null) {
            return;
        }

        final DocumentModel document = this.context.getDocument();

        final StyleCacheManager cc = this.context.getStyles();

        final Container2 paddingCell = TableUtils.createCell(1, 1, null, document, cc);

        // A padding row is a single cell spanning columnCount. It gets one extra cell on each
        // side, matching the padding columns added before it.
        insertCellRow(paddingCell, null, tableBody, columnCount, isPrepend);

        applyPaddingStyles(borderProperties, Pair.of(paddingProperty, PropertyKey.PADDING),
                paddingCell, tableOrBodyCell);

        final Container2 preTableBottomPaddingCell = TableUtils.createCell(1, 1, null, document, cc);

        // paddingCell.getParent() is the row that insertCellRow just created.
        paddingCell.getParent().insertChild(preTableBottomPaddingCell, 0);

        final Container2 postTableBottomPaddingCell = TableUtils.createCell(1, 1, null, document, cc);

        paddingCell.getParent().appendChild(postTableBottomPaddingCell);

        TableUtils.copyFillColor(paddingCell, postTableBottomPaddingCell, false, this.context);
    }

    /**
     * <p>
     * Apply the padding and border styles to the padding cell.
     * </p>
     *
     * @param borderProperties  Border property map.
     * @param paddingProperty   Pair of the padding property to set and the padding property it is taken from.
     * @param currentCell       The newly created cell inserted as padding cell.
     * @param tableOrBody       The parent cell inheriting styles from.
     */
    private void applyPaddingStyles(final Map<PropertyKey, PropertyKey> borderProperties,
                                           final Pair<PropertyKey, PropertyKey> paddingProperty, final Container2 currentCell, final Container2 tableOrBody) {
        final PropertyMap bodyProperties = YjStyleUtils
            .createStyleWithDefaultName(tableOrBody.getStyleSheet(), this.context.getDocument()).getProperties();

        final List<Pair<PropertyKey, PropertyKey>> valuePairs = new ArrayList<Pair<PropertyKey, PropertyKey>>();

        for (final Map.Entry<PropertyKey, PropertyKey> mapEntry : borderProperties.entrySet()) {
            // Each border map entry is reversed, so the property is read from the map value on the
            // parent and written to the map key on the padding cell; the padding pair is read from
            // PADDING.
            valuePairs.add(Pair.of(mapEntry.getValue(), mapEntry.getKey()));
        }

        if (paddingProperty != null) {
            valuePairs.add(paddingProperty);
        }

        TableUtils.applyPropertyPairs(bodyProperties, currentCell, valuePairs, this.context.getDocument(),
                this.context.getStyles());
    }

    /**
     * <p>
     * Apply the fill Color property to the cells of body rows that do not have one.
     * </p>
     *
     * @param table     Element holding the fill color.
     * @param tableWrapper Table whose body rows receive the fill color.
     */
    private void applyFillColorToRows(final Container2 table, final Container2 tableWrapper) {
        if (table == null || tableWrapper == null
                || !TableUtils.hasProperty(table.getStyleSheet(), PropertyKey.FILL_COLOR)) {
            return;
        }

        final Container2 tableBody = TableUtils.findChildOfType(tableWrapper, ElementType2.TABLE_BODY);

        if (tableBody == null) {
            return;
        }

        final List<Container2> rows = tableBody.getChildren2();

        for (final Container2 row : rows) {
            // Rows with their own fillColor keep it; only their cells are skipped.
            if (TableUtils.hasProperty(row.getStyleSheet(), PropertyKey.FILL_COLOR)) {
                continue;
            }

            final List<Container2> cells = row.getChildren2();

            for (final Container2 c : cells) {
                TableUtils.copyFillColor(table, c, false, this.context);
            }
        }
    }

    /**
     * Rolls the table styles down to the rows of the table body and adds the
     * border padding.
     *
     * @param table Table container
     * @param hasBorder Add the border padding regardless of the table edges
     */
    private void rollDownTableStyles(final ItemHolder table, final boolean hasBorder) {
        // A table without a parent is left alone.
        if ((table == null ? null : table.getParent()) == null) {
            return;
        }

        final Container2 tableBody = TableUtils.findChildOfType(table, ElementType2.TABLE_BODY);

        if (tableBody == null) {
            return;
        }

        log.debug(MessageCode.YJ_CONTENT_FIXER_GENERAL_LOG,
                "Rolling down table styles to tableBody in class:" + getClass().getName());

        applyFillColorToRows(table, table);

        final List<Container2> tableRowsFromCell = tableBody.getChildren2();

        for (final Container2 tableRowFromCell : tableRowsFromCell) {
            TableUtils.copyCellProperties(table, tableRowFromCell, this.context);
        }

        // The table is mapped to its body before addBorderPadding adds rows and columns around
        // that body.
        this.rowMover.addContainerMapping(table, tableBody);

        addBorderPadding(table, tableBody, hasBorder, false);

        collectInheritedStyles(table);
    }

    /**
     * Copies the fillColor of the row to its cells.
     *
     * @param child the row
     */
    private void applyFillColor(final GridContainer child) {
        if (child == null) {
            return;
        }

        if (!TableUtils.hasProperty(child.getStyleSheet(), PropertyKey.FILL_COLOR)) {
            return;
        }

        final List<Container2> cells = child.getChildren2();

        for (final Container2 cell : cells) {
            TableUtils.copyFillColor(child, cell, false, this.context);
        }
    }

    /**
     * Clears the styles of the node that have been passed down to its
     * children.
     *
     * @param node the node to clean up
     */
    private void collectInheritedStyles(final Container2 node) {
        if (node == null) {
            return;
        }

        final List<PropertyKey> inheritedTableCellContainerStyleKeys = new ArrayList<PropertyKey>();

        inheritedTableCellContainerStyleKeys.add(PropertyKey.PADDING_LEFT);
        inheritedTableCellContainerStyleKeys.add(PropertyKey.PADDING_RIGHT);
        inheritedTableCellContainerStyleKeys.add(PropertyKey.MARGIN_LEFT);
        inheritedTableCellContainerStyleKeys.add(PropertyKey.MARGIN_RIGHT);

        // tables, bodies and rows also lose fillColor and border styles
        if (ElementType2.TABLE.equals(node.getContainerType())
                || ElementType2.TABLE_BODY.equals(node.getContainerType())
                || ElementType2.TABLE_ROW.equals(node.getContainerType())) {
            inheritedTableCellContainerStyleKeys.add(PropertyKey.FILL_COLOR);

            final List<Map<PropertyKey, PropertyKey>> allTableBorderStyleSets = new ArrayList<Map<PropertyKey, PropertyKey>>();

            allTableBorderStyleSets.add(BorderPropertySets.RIGHT_BORDER_MAP);

            allTableBorderStyleSets.add(BorderPropertySets.LEFT_BORDER_MAP);

            allTableBorderStyleSets.add(BorderPropertySets.BOTTOM_BORDER_MAP);

            allTableBorderStyleSets.add(BorderPropertySets.TOP_BORDER_MAP);

            for (int i = 0; i < allTableBorderStyleSets.size(); i++) {
                final Set<Map.Entry<PropertyKey, PropertyKey>> allBorderProperties = allTableBorderStyleSets.get(i)
                        .entrySet();

                for (final Map.Entry<PropertyKey, PropertyKey> borderStyle : allBorderProperties) {
                    // The map values are the border keys cleared here, the same side that
                    // applyPaddingStyles reads from.
                    inheritedTableCellContainerStyleKeys.add(borderStyle.getValue());
                }
            }
        }

        TableUtils.clearProperties(inheritedTableCellContainerStyleKeys, node, this.context.getDocument(),
                this.context.getStyles());
    }

    /**
     * Checks if any sibling after the table contains tables.
     *
     * @param nc the table
     * @return True if a following sibling contains tables, false otherwise.
     */
    private boolean hasNonEmptySiblingsAfter(final Container2 nc) {
        final Container2 container = nc == null ? null : nc.getParent();

        if (container == null || !ElementType2.TABLE.equals(nc.getContainerType())) {
            return false;
        }

        // indexOf plus one starts right after the table; only later siblings are checked.
        final int startIndex = container.getChildren2().indexOf(nc) + 1;

        for (int i = startIndex; i < container.getChildCount(); i++) {
            final List<ItemHolder> tables = TableUtils.collectTables(container.getChildren2().get(i));

            if (!tables.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * <p>
     * Adds a padding cell before the cells of the first body row.
     * </p>
     *
     * @param table
     *            Table holding the row
     * @return True if the padding cell was added
     */
    private boolean addFirstRowPadding(final Container2 table) {
        if (table == null) {
            return false;
        }

        final ListContainer tableBody = (ListContainer) TableUtils.findChildOfType(table, ElementType2.TABLE_BODY);

        if (tableBody == null || tableBody.getChildCount() == 0) {
            return false;
        }

        final GridContainer tableBodyRow = (GridContainer) tableBody.getChildren2().get(0);

        applyFillColor(tableBodyRow);

        addPaddingCell(tableBody, tableBodyRow, tableBody.getChildCount(), null, null, true);

        return true;
    }

    /**
     * <p>
     * Sets the list marker as text of the empty first cell of a body row.
     * </p>
     *
     * @param container
     *            The nested table
     * @param list
     *            The list holding the nested table
     * @param isCheckTableStart
     *            Use the first row instead of the second one
     * @param offset
     *            Index of the list item
     */
    private void setListMarkerText(final ItemHolder container, final Container2 list, final boolean isCheckTableStart,
            final int offset) {
        if (container == null || list == null) {
            return;
        }

        final Container2 listTableBody = TableUtils.findChildOfType(container, ElementType2.TABLE_BODY);

        if (listTableBody == null || listTableBody.getChildCount() == 0) {
            return;
        }

        // Row 1 is used when the table has a border and is the first child; row 0 is then
        // presumably the padding row.
        final int startRowIndex = isCheckTableStart ? 0 : 1;

        final Container2 row = startRowIndex < listTableBody.getChildCount()
                ? listTableBody.getChildren2().get(startRowIndex)
                : null;

        if (row == null) {
            return;
        }

        final Container2 cell = row.getChildren2().get(0);

        // only an empty text cell receives the marker
        if (!ContentKind.EMPTY.equals(cell.getContainerId()) || !ElementType2.TEXT.equals(cell.getContainerType())) {
            return;
        }

        ((ScrollableContainer) cell).setText(TableUtils.isBulletList(list) ? getListMarkerText(list, offset) : getListMarker(list));

        // "right" for the first row, "center" otherwise
        String textAlignment = isCheckTableStart ? "right" : "center";

        final Direction direction = this.context.getDocument().getDirection();

        // right-to-left documents always use "left"
        if (Direction.RIGHT_TO_LEFT.equals(direction)) {
            textAlignment = "left";
        }

        TableUtils.setTextAlignment(cell, textAlignment, this.context.getDocument());
    }

    /**
     * <p>
     * Move items in the list to a new list following the moved tables.
     * </p>
     *
     * @param container
     *            The list holding the items
     * @param start
     *            First item to be moved
     * @param offset
     *            Offset to start list marker numbering.
     */
    private void moveItemsToNewList(final Container2 container, final int start, final int offset) {
        // The split is skipped when no items lie after start, or when no table placement has been
        // recorded yet.
        if (container == null || container.getChildCount() <= start || this.insertIndex == -1) {
            return;
        }

        final ButtonContainer newTableWrapper = this.context.getDocument().getModelFactory().createEntryChanges();

        // Removing at a fixed index shifts the next item into place, so every item from start to
        // the end moves in order.
        while (container.getChildCount() > start) {
            // Every list item from start onward must be a TextGroupContainer, or the cast fails.
            final TextGroupContainer btag = (TextGroupContainer) container.getChildren2().get(start);

            container.removeChild(btag);

            newTableWrapper.appendChild(btag);
        }

        final Container2 wrapper = container.getParent();

        // The new list is placed right after the last moved table, or appended when that table is
        // the last child.
        if (this.insertIndex + 1 < wrapper.getChildCount()) {
            wrapper.insertChild(newTableWrapper, this.insertIndex + 1);
        } else {
            wrapper.appendChild(newTableWrapper);
        }

        newTableWrapper.getDebugInfo().setProperty(PropertyKey.LIST_STYLE,
                container.getDebugInfo().getProperty(PropertyKey.LIST_STYLE));

        newTableWrapper.setStyle(this.context.getStyles().getCachedStyle(
                YjStyleUtils.createStyleWithDefaultName(container.getStyleSheet(), this.context.getDocument())));

        // Only lists that TableUtils.isBulletList accepts carry the start offset; other lists get
        // only the style.
        if (TableUtils.isBulletList(container)) {
            final PropertyValue2 listOffset = this.context.getDocument().getValueFactory().createLongValue(offset);

            newTableWrapper.getDebugInfo().setProperty(PropertyKey.LIST_START_OFFSET, listOffset);
        }
    }

    /**
     * <p>
     * Gets the bullet marker for the list if present.
     * </p>
     *
     * @param container
     *            the list to get the marker for
     */
    private String getListMarker(final Container2 container) {
        String listMarker = "";

        // sanity checks
        if (container == null || !ElementType2.LIST.equals(container.getContainerType())
                || !container.getDebugInfo().hasProperty(PropertyKey.LIST_STYLE)) {
            return listMarker;
        }

        // map the list style to the symbol
        switch (container.getDebugInfo().getProperty(PropertyKey.LIST_STYLE).getString()) {
        case "disc":
            listMarker += "\u2022";
            break;
        case "square":
            listMarker += "\u25A0";
            break;
        case "circle":
            listMarker += "\u25CB";
            break;
        case "none":
            break;

        // Unknown styles give an empty marker; "none" also gives an empty marker, without logging.
        default:
            log.debug(MessageCode.YJ_CONTENT_FIXER_GENERAL_LOG,
                    "list style is not supported while handling nested table in class" + getClass().getName());
            break;
        }

        return listMarker;
    }

    /**
     * <p>
     * Gets the formatted list marker for the list item.
     * </p>
     *
     * @param container
     *            the list to get the marker for
     * @param index
     *            index of the list item
     */
    private String getListMarkerText(final Container2 container, final int index) {
        String listMarker = "";

        // sanity checks
        if (container == null || !ElementType2.LIST.equals(container.getContainerType())) {
            return listMarker;
        }

        // Unlike getListMarker, this does not check that LIST_STYLE is present before reading it.
        final String style = container.getDebugInfo().getProperty(PropertyKey.LIST_STYLE).getString();

        final StringResolver formatter = new LabelFormatterFactory().createFormatter(style);

        if (formatter == null) {
            log.debug(MessageCode.YJ_CONTENT_FIXER_GENERAL_LOG,
                    "list style is not supported while handling nested table in class" + getClass().getName());

            return listMarker;
        }

        listMarker = formatter.resolve(style, index);

        return listMarker;
    }

    /**
     * <p>
     * Aligns the cells of the table body by the document direction when the
     * analysis of the table allows it.
     * </p>
     *
     * @param table
     *            the table
     */
    private void applyTableBodyStyles(final Container2 table) {
        if (table == null) {
            return;
        }

        // A table is aligned only when analyzeTable reports true.
        if (!TableUtils.analyzeTable(table, this.context, new ConversionState()).getFirst()) {
            return;
        }

        final Container2 body = TableUtils.findChildOfType(table, ElementType2.TABLE_BODY);

        if (body == null) {
            return;
        }

        final List<Container2> bodyChildren = body.getChildren2();

        for (final Container2 child : bodyChildren) {
            TableUtils.alignCellsByDirection(child, this.context.getDocument().getDirection(), this.context);
        }
    }

    private boolean hasRightSpacing(final Container2 container) {
        if (container == null || container.getStyleSheet() == null) {
            return false;
        }

        // A right margin of any kind counts as spacing, but right padding counts only when it is a
        // relative size.
        return TableUtils.hasProperty(container.getStyleSheet(), PropertyKey.MARGIN_RIGHT)
                || TableUtils.isRelativeSizeProperty(container.getStyleSheet(), PropertyKey.PADDING_RIGHT);
    }
}
