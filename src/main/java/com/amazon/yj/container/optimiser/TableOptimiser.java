/*
 * Rebuilds a table's column definitions from its existing column items and its rows. The
 * constructor expands the current items into one entry per column index and records their widths.
 * buildStyleStates, reached through collectChildren, walks every row and swaps row and cell style
 * sheets for copies without size keys. It also fills in missing computed sizes and records
 * per-column widths and the widest row. fillColumns and buildColumns then turn the shared width
 * maps into merged columns, which become the table's items, trimmed to the widest row.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.model.ContentRef;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.book.factory.ValueFactory;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.optimiser.LayoutContext;
import com.amazon.yj.optimiser.MarginCollapseHelper;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.math.UnitResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;

public class TableOptimiser extends ContainerOptimiser {
    private final ItemHolder table;
    /**
     * One column per index, filled by fillColumns before buildColumns merges identical neighbours
     * into columns.
     */
    private List<ContentRef> columnsInProgress;
    /**
     * The table's original column items, expanded so that index i holds the item covering column
     * i; a spanning item repeats once per column it spans.
     */
    private List<ContentRef> cells;
    /**
     * Per column index, the largest recorded size or min size taken from column items and cell
     * style sheets; a column with conflicting units has no entry.
     */
    private Map<Integer, PropertyValue2> spanWidths;
    private final DocumentModel converter;
    private final List<ContentRef> columns;
    /**
     * Per column index, the computed size of the non-spanning cell at that offset in the last
     * processed row that had one.
     */
    private Map<Integer, PropertyValue2> fixedWidths;
    /**
     * Columns whose recorded widths used different units; recordWidth ignores them from then on.
     */
    private Set<Integer> conflictColumns;
    /**
     * Largest number of column positions any processed row occupies, spans included.
     */
    private int columnCount;
    private final PropertyKey sizeStyle;
    private final PropertyKey maxSizeStyle;
    private final PropertyKey minSizeStyle;
    /**
     * Logged when a cell lacks the inline size: the width variant when sizeStyle is WIDTH, the
     * height variant otherwise.
     */
    private final MessageCode notFoundCode;
    private static final Set<PropertyKey> COPY_SIZE_PROPERTIES;
    private static final Set<PropertyKey> NEW_STYLE_PROPERTIES;

    public TableOptimiser(Container2 container, ViewSource style, ComputedStyle mergedStyle, int index,
            Container2 parent, LayoutContext session, WritingMode options) throws CheckedLoggingException {
        super(container, style, mergedStyle, index, parent, session, options);
        this.fixedWidths = new HashMap<>();
        this.conflictColumns = new HashSet<>();
        // Only TABLE containers are accepted; Validate.isTrue throws IllegalArgumentException
        // otherwise.
        Validate.isTrue(container.getContainerType() == ElementType2.TABLE);

        this.converter = session.getDocument();
        this.table = (ItemHolder)container;
        this.columnsInProgress = new ArrayList<>();
        this.columns = new ArrayList<>();
        this.cells = new ArrayList<>();
        this.spanWidths = new HashMap<>();
        Direction direction = ContainerUtils.getDirection(this.table, this.converter);

        this.sizeStyle = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE, this.options, direction);
        this.maxSizeStyle = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_MAX_SIZE, this.options, direction);
        this.minSizeStyle = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_MIN_SIZE, this.options, direction);
        this.notFoundCode = this.sizeStyle.equals(PropertyKey.WIDTH) ? MessageCode.YJ_CONTAINER_OPTIMISER_COMPUTED_WIDTH_NOT_FOUND :
                MessageCode.YJ_CONTAINER_OPTIMISER_COMPUTED_HEIGHT_NOT_FOUND;
        // Column items are read before any row is processed, so cells and spanWidths already hold
        // their entries when buildStyleStates adds row data.
        this.collectCells(this.table.getItems());
        this.columnCount = 0;
    }


    /**
     * Null items leave cells empty. Example: items A (no span) and B with COLUMN_SPAN 3 give cells
     * [A, B, B, B], with A's widths recorded at index 0 and B's at indices 1 to 3.
     */
    private void collectCells(List<ContentRef> children) {
        if (children == null) {
            return;
        }

        int offset = 0;

        for (ContentRef child : children) {
            PropertyMap cellStyle = child.getResource();

            if (!cellStyle.hasProperty(PropertyKey.COLUMN_SPAN)) {
                this.cells.add(child);
                this.recordWidth(cellStyle, offset, this.sizeStyle);
                this.recordWidth(cellStyle, offset, this.minSizeStyle);
                ++offset;
            } else {
                long columnSpan = cellStyle.getProperty(PropertyKey.COLUMN_SPAN).getLong();
                ContentRef[] spans = new ContentRef[(int)columnSpan];
                Arrays.fill(spans, child);
                this.cells.addAll(Arrays.asList(spans));

                // The bound is exclusive, so a span of 2 at offset 0 records widths for indices 0
                // and 1.
                for (int i = offset; i < offset + columnSpan; ++i) {
                    this.recordWidth(cellStyle, i, this.sizeStyle);
                    this.recordWidth(cellStyle, i, this.minSizeStyle);
                }
                offset += (int)columnSpan;

            }
        }

    }

    /**
     * Size and min-size keys feed the same per-index entry, so the larger value wins when units
     * match. Example: 10px then 20px keeps 20px. A following 5% marks the index as conflicting and
     * drops its entry, and any later width for that index is ignored.
     */
    private void recordWidth(PropertyMap properties, int offset, PropertyKey property) {
        if (properties.hasProperty(property)) {
            PropertyValue2 width = properties.getProperty(property);
            MeasureValue measure = width.getMeasure();

            if (this.spanWidths.containsKey(offset)) {
                PropertyValue2 propertyValue = this.spanWidths.get(offset);
                MeasureValue currentValue = propertyValue.getMeasure();
                if (currentValue.getUnit() == measure.getUnit()) {
                    if (measure.getAmount() > currentValue.getAmount()) {
                        this.spanWidths.put(offset, width);
                    }
                } else {
                    this.conflictColumns.add(offset);
                    this.spanWidths.remove(offset);
                }
            } else if (!this.conflictColumns.contains(offset)) {
                this.spanWidths.put(offset, width);
            }
        }

    }

    @Override
    protected void collectChildren() throws CheckedLoggingException {
        super.collectChildren();
        this.buildStyleStates();
    }

    /**
     * Empty blocks are skipped silently; non-row children are logged and skipped. For a row,
     * offset counts column positions across its cells, and the row's final offset raises
     * columnCount if it is larger.
     */
    private void processRow(Container2 child) throws CheckedLoggingException {
        if (ContainerUtils.isEmptyBlockDeep(child)) {
        } else if (child.getContainerType() != ElementType2.TABLE_ROW) {
            Anchor anchor = SourceMap.getInstance().createSource(child, 0);
            LogUtil.log(MessageCode.YJ_CONTAINER_OPTIMISER_TABLE_HAVING_NON_ROW_CHILD,
                    anchor.resolve(), new String[]{ElementType2.TABLE_ROW.toString(), child.getContainerType().toString()});
        } else {
            GridContainer row = (GridContainer)child;
            int offset = 0;
            ViewSource rowStyle = row.getStyleSheet();

            if (rowStyle != null) {
                // The row's style sheet is replaced by a cached copy with a freshly generated
                // name, built excluding the keys in NEW_STYLE_PROPERTIES.
                ViewSource copyRowStyle = YjStyleUtils.createStyleNamedExcluding("newStyle_" + IdGenerator.generateId(),
                        rowStyle, this.converter, NEW_STYLE_PROPERTIES);

                row.setStyleSheet(this.session.getAdapter().getCachedStyle(copyRowStyle));
            }

            List<Container2> cells = row.getChildren2();
            // Default line size for the table's writing mode; it is the basis for the inline size
            // when a cell's computed size is missing.
            Double fontSize = UnitResolver.getDefaultLineSize(ContainerUtils.getWritingMode(this.table, this.converter));

            int resolvedWidth;

            for (Container2 cell : cells) {
                ViewSource source = cell.getStyleSheet();
                PropertyValue2 value;
                Anchor cellAnchor;

                // A cell without a computed style gets a synthetic one. Its inline size is the
                // resolved table value shared evenly among the row's cells, in whole pixels; e.g.
                // 300 across 3 cells gives 100px.
                if (cell.getStyle() == null) {
                    cellAnchor = SourceMap.getInstance().createSource(cell, 0);
                    LogUtil.log(MessageCode.YJ_CONTAINER_OPTIMISER_NULL_COMPUTED_STYLE, cellAnchor.resolve(), new String[0]);
                    ViewSource computedStyle = this.session.getDocument().getModelFactory().createStyle("Graceful_Style");

                    resolvedWidth = MarginCollapseHelper.resolveTableValue(cell, this.sizeStyle, fontSize)
                        .intValue() / cell.getParent().getChildCount();

                    value = this.session.getDocument().getValueFactory()
                        .createMeasure(resolvedWidth, UnitType.UNIT_PIXEL);
                    computedStyle.getDescriptor().setProperty(this.sizeStyle, value);
                    cell.setStyle(computedStyle);
                }

                PropertyMap computedStyleProperties = cell.getStyle().getDescriptor();

                Validate.notNull(computedStyleProperties);

                Anchor reference;
                // Only cells whose computed style has no TABLE_COLUMN_SPAN contribute a fixed
                // width, stored at their starting offset.
                if (!computedStyleProperties.hasProperty(PropertyKey.TABLE_COLUMN_SPAN)) {
                    if (!computedStyleProperties.hasProperty(this.sizeStyle)) {
                        reference = SourceMap.getInstance().createSource(cell, 0);
                        LogUtil.log(this.notFoundCode, reference.resolve(), new String[0]);
                        // Integer division of the truncated line size by the row's cell count; a
                        // 16.0 line size over 3 cells gives 5px.
                        resolvedWidth = fontSize.intValue() / cell.getParent().getChildCount();
                        value = this.session.getDocument().getValueFactory()
                            .createMeasure(resolvedWidth, UnitType.UNIT_PIXEL);
                        computedStyleProperties.setProperty(this.sizeStyle, value);
                    }

                    // A later row overwrites an earlier row's value at the same offset.
                    this.fixedWidths.put(offset, computedStyleProperties.getProperty(this.sizeStyle));
                }

                // A cell without a style sheet still takes one column position but records no span
                // width.
                if (source == null) {
                    ++offset;
                } else {
                    PropertyMap cellProperties = source.getDescriptor();
                    ViewSource newStyle = YjStyleUtils.createStyleNamedExcluding("newStyle_" + IdGenerator.generateId(), source,
                            this.converter, NEW_STYLE_PROPERTIES);

                    cell.setStyleSheet(this.session.getAdapter().getCachedStyle(newStyle));
                    // The span that advances offset comes from the style sheet, while the
                    // fixedWidths check above reads the computed style.
                    if (cellProperties.hasProperty(PropertyKey.TABLE_COLUMN_SPAN)) {
                        offset = (int)(offset + cellProperties.getProperty(PropertyKey.TABLE_COLUMN_SPAN).getLong());
                    } else {
                        this.recordWidth(cellProperties, offset, this.sizeStyle);
                        this.recordWidth(cellProperties, offset, this.minSizeStyle);
                        ++offset;
                    }
                }
            }

            if (offset > this.columnCount) {
                this.columnCount = offset;
            }

        }
    }

    /**
     * Collapses each run of adjacent columns with equal properties into the run's last column,
     * with COLUMN_SPAN set to the run length. Example: A, A, B becomes the second A with span 2,
     * then B. A single column is added as it is, and an empty list adds nothing.
     */
    private void buildColumns() {
        int size = this.columnsInProgress.size();
        if (size == 0) {
        } else if (size == 1) {
            this.columns.add(this.columnsInProgress.get(0));
        } else {
            ContentRef previous = this.columnsInProgress.get(0);
            int span = 1;

            for (ContentRef column : this.columnsInProgress.subList(1, size)) {
                if (YjStyleUtils.propertiesEqual(previous.getResource(), column.getResource())) {
                    ++span;
                    previous = column;
                } else {
                    if (span > 1) {
                        ValueFactory valueFactory = this.converter.getValueFactory();

                        previous.getResource().setProperty(PropertyKey.COLUMN_SPAN, valueFactory.createLongValue(span));
                    }

                    this.columns.add(previous);
                    span = 1;
                    previous = column;
                }
            }

            // The last run is flushed only after the loop, so its span is set here.
            if (span > 1) {
                ValueFactory valueFactory = this.converter.getValueFactory();

                previous.getResource().setProperty(PropertyKey.COLUMN_SPAN, valueFactory.createLongValue(span));
            }

            this.columns.add(previous);
        }
    }

    /**
     * Largest key in spanWidths, or -1 when the map is empty.
     */
    private int maxColumnIndex() {
        int max = -1;

        int currentKey;

        for (Iterator iterator = this.spanWidths.keySet().iterator(); iterator.hasNext(); max = currentKey > max ? currentKey : max) {
            currentKey = (Integer)iterator.next();
        }

        return max;
    }

    /**
     * Builds one column for each index up to the larger of the expanded item count and the highest
     * recorded width index plus one. Each column copies WIDTH, HEIGHT and COLUMN_SPAN from the
     * item at that index, when there is one. It then takes a recorded percentage width as it is,
     * or else a positive fixed width from the rows.
     */
    private void fillColumns() {
        int maxColumn = this.maxColumnIndex();
        int columnSizes = this.cells.size();

        columnSizes = maxColumn + 1 > columnSizes ? maxColumn + 1 : columnSizes;

        if (columnSizes < 0) {
        } else {
            for (int i = 0; i < columnSizes; ++i) {
                ContentRef modelColumn = this.converter.getModelFactory().getFactoryIndex();

                this.columnsInProgress.add(modelColumn);
                if (i < this.cells.size()) {
                    YjStyleUtils.copyProperties(this.cells.get(i).getResource(), modelColumn.getResource(), COPY_SIZE_PROPERTIES);
                }

                if (this.spanWidths.containsKey(i)) {
                    PropertyMap properties = modelColumn.getResource();
                    PropertyValue2 width = this.spanWidths.get(i);

                    // A recorded width that is not a measure makes Validate.isTrue throw.
                    Validate.isTrue(width.getType() == ValueType.VALUE_TYPE_MEASURE);

                    // A non-percentage recorded width is not itself copied; it only lets a
                    // positive fixed width from the rows be set, and otherwise the copied
                    // properties stand.
                    if (width.getMeasure().getUnit() == UnitType.UNIT_PERCENT) {
                        properties.setProperty(this.sizeStyle, width);
                    } else if (this.fixedWidths.containsKey(i) && this.fixedWidths.get(i).getMeasure()
                        .getAmount() > 0.0) {
                        properties.setProperty(this.sizeStyle, this.fixedWidths.get(i));
                    }
                }
            }

        }
    }

    /**
     * Removes the block-direction size keys from endStyle's descriptor: the height keys for
     * horizontal-tb and the width keys for any other mode. A null endStyle is left alone.
     */
    private void clearRowSize() {
        if (this.endStyle == null) {
        } else {
            PropertyMap rowProperties = this.endStyle.getDescriptor();

            if (this.options.equals(WritingMode.HORIZONTAL_TB)) {
                rowProperties.removeProperty(PropertyKey.HEIGHT);
                rowProperties.removeProperty(PropertyKey.MAX_HEIGHT);
                rowProperties.removeProperty(PropertyKey.MIN_HEIGHT);
            } else {
                rowProperties.removeProperty(PropertyKey.WIDTH);
                rowProperties.removeProperty(PropertyKey.MAX_WIDTH);
                rowProperties.removeProperty(PropertyKey.MIN_WIDTH);
            }

        }
    }

    /**
     * Order matters: rows must be processed before fillColumns reads the width maps and
     * columnCount, and buildColumns needs the columns that fillColumns produced.
     */
    public void buildStyleStates() throws CheckedLoggingException {
        List<Container2> children = this.table.getChildren2();

        this.clearRowSize();
        Iterator iterator = children.iterator();

        while (iterator.hasNext()) {
            Container2 child = (Container2)iterator.next();
            Iterator rowIterator;
            Container2 row;

            // Rows are taken directly under the table or one level down inside header, body and
            // footer groups; other child types are skipped.
            switch (child.getContainerType()) {
                case TABLE_ROW:
                    this.processRow(child);
                    break;
                case TABLE_HEADER:
                case TABLE_BODY:
                case TABLE_FOOTER:
                    rowIterator = child.getChildren2().iterator();

                    while (rowIterator.hasNext()) {
                        row = (Container2)rowIterator.next();
                        this.processRow(row);
                    }
                    break;
                case TEXT:
                    // A caption registers the yj_table content feature at its own location and is
                    // not processed as a row.
                    if (ContainerUtils.isTableCaption(child)) {
                        Anchor anchor = SourceMap.getInstance().createSource(child, 0);
                        this.session.getOptions().register("yj_table", new ContentFeatureVersion(7, 0), anchor.resolve());
                    }
            }
        }

        this.fillColumns();
        this.buildColumns();
        // All merged columns are used when the rows need at least as many positions, an empty list
        // included when both counts are 0. Example: 3 merged columns with columnCount 2 keep the
        // first two. columnCount 0 with columns present only logs and leaves the items as they
        // were.
        if (this.columnCount >= this.columns.size()) {
            this.table.setItems(this.columns);
        } else if (this.columnCount == 0) {
            LogUtil.log(MessageCode.YJ_CONTAINER_OPTIMISER_TABLE_HAS_COLUMN_FORMAT_BUT_NO_COLUMN, new String[]{Integer.toString(this.columns.size()),
                    Integer.toString(this.columnCount)});
        } else {
            this.table.setItems(this.columns.subList(0, this.columnCount));
        }

    }

    static {
        // COPY_SIZE_PROPERTIES are copied from column items into the new columns;
        // NEW_STYLE_PROPERTIES are the size keys excluded from the copied row and cell style
        // sheets.
        COPY_SIZE_PROPERTIES = new HashSet();
        COPY_SIZE_PROPERTIES.add(PropertyKey.WIDTH);
        COPY_SIZE_PROPERTIES.add(PropertyKey.HEIGHT);
        COPY_SIZE_PROPERTIES.add(PropertyKey.COLUMN_SPAN);
        NEW_STYLE_PROPERTIES = new HashSet();
        NEW_STYLE_PROPERTIES.add(PropertyKey.WIDTH);
        NEW_STYLE_PROPERTIES.add(PropertyKey.MIN_WIDTH);
        NEW_STYLE_PROPERTIES.add(PropertyKey.MAX_WIDTH);
        NEW_STYLE_PROPERTIES.add(PropertyKey.HEIGHT);
        NEW_STYLE_PROPERTIES.add(PropertyKey.MIN_HEIGHT);
        NEW_STYLE_PROPERTIES.add(PropertyKey.MAX_HEIGHT);
    }
}
