/*
 * Flattens tables nested inside table cells into rows of the outer table, in two passes over
 * shared state kept in a CellMergeContext. fixTables walks each non-caption section of the given
 * table row by row, tracking a row counter (cell count) and a column counter (span count). It
 * records which grid positions earlier spans occupy, and lets processCell turn each cell's nested
 * tables into rows registered in the context while recording the extra rows and columns that cell
 * now needs. fixRowSpans then walks the sections of the held table with restarted counters and
 * turns those records into row and column spans, inserting filler cells where a flattened cell is
 * narrower than its column. When a nested table was found, it also moves the registered rows into
 * the body and switches the table to collapsed borders. The border helpers move top, bottom, left
 * and right border properties between outer cells, new rows and spacer cells so the flattened grid
 * keeps its outer lines.
 */
package com.amazon.yj.m.b.containerfix;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.style.YjStyleUtils;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.kfx.features.Pair;
import com.amazon.yj.constant.TableUtils;
import com.amazon.yj.constants.BorderPropertySets;
import com.amazon.yj.m.b.table.CellMergeContext;
import com.amazon.yj.model.convert.ContainerTraversal;
import com.amazon.yj.model.convert.ConversionState;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NestedTableFixer2 {

    /**
     * The table whose sections fixRowSpans walks; after a nested table is found, its items are
     * cleared and it gets collapsed borders.
     */
    private final ItemHolder contentFixer;
    /**
     * Shared mutable state for both passes: the row and column counters, the base and current row
     * indexes, and the maps keyed by them. It is also the source of the document model and the
     * style cache.
     */
    private final CellMergeContext writer;
    /**
     * Passed to ContainerTraversal.convert for each nested table once its rows have been
     * registered.
     */
    private final ContainerMapping renderer;
    /**
     * Receives the tables found below each cell's children before that cell itself is flattened.
     */
    private final NestedTableFixer cellMerger;
    private static final Logger2 log = MessageLoaderFactory.getInstance();
    
    public NestedTableFixer2(final ItemHolder contentFixer, final CellMergeContext writer, final ContainerMapping renderer) {
        this.contentFixer = contentFixer;
        this.writer = writer;
        this.renderer = renderer;
        // The nested fixer is built from the same three collaborators, so both work on the same
        // CellMergeContext.
        this.cellMerger = new NestedTableFixer(contentFixer, writer, renderer);
    }
    
    /**
     * First pass. Each row is registered at the base index before its cells are processed, so rows
     * built from nested tables get later indexes. After the row, the base index jumps to the cell
     * map's size, so the next outer row lands after everything added. Inside a row, the column
     * counter first skips positions taken by spans, then the cell's own spans are recorded, so the
     * two counters give each cell its grid position.
     */
    public void fixTables(final ItemHolder parent) {
        for (Container2 section: parent.getChildren2()) {
            writer.setCurrentSection(section.getContainerType());
            // Sections whose classification is caption are skipped here and again in fixRowSpans.
            PropertyValue2 property = section.getDebugInfo().getProperty(PropertyKey.CLASSIFICATION);
            if (property != null && property.getString().equals("caption")) {
                continue;
            }
            
            for (Container2 row: section.getChildren2()) {
            	
                writer.addCell(writer.getBaseIndex(), (GridContainer)row, writer);
                writer.incrementBaseIndex();
                writer.incrementCellCount();
                
                // The row's children are copied because processCell can replace a table child with
                // a wrapper cell in this very row.
                List<Container2> originalRow = new ArrayList<>(row.getChildren2());
                for (Container2 cell: originalRow) {
                    // skip columns occupied by earlier spans, then record this cell's spans
                    skipOccupiedRows();
                    markSpannedRows(cell);
                    // processCell measures the rows it adds by advancing the current index from
                    // this reset value.
                    writer.resetCurrentIndex();
                    
                    processCell(cell);
                    
                    writer.incrementSpanCount();
                }
                
                // skip down to next valid row
                int cellCount = writer.getCellMap().size();
                writer.setBaseIndex(cellCount);
                writer.resetSpanCount();
            }
        }

        // Both counters restart so that fixRowSpans counts rows and columns from the same start as
        // this pass, keeping its lookups in the maps keyed by those counters aligned.
        writer.resetCellCount();
        writer.resetSpanCount();
        
        // fix row spans, nested tables check span
        fixRowSpans();
        
    }
    
    /**
     * Flattens one outer cell: each nested table directly inside it becomes outer rows, and each
     * plain child that follows a nested table is moved into a row of its own. It records the rows
     * added (row indexes, index map), the columns needed (offsets, column indexes) and the cells
     * taking the bottom border (merged children), all of which fixRowSpans reads later. It returns
     * whether a nested table was handled.
     */
    private boolean processCell(Container2 cell) {
    	// Content and empty kinds are left alone and report no fix.
    	if (cell == null || cell.getContainerId() == ContentKind.CONTENT || cell.getContainerId() == ContentKind.EMPTY)
            return false;
        boolean needsFix = false;

        // A cell that is itself a table is wrapped in a new 1x1 cell, so the loop below sees the
        // table as a nested child of the wrapper.
        if (TableUtils.isTable(cell)) {
            cell = wrapInContainer(cell);
        }

        relocateNestedCells(cell);
        int startIndex = 0;
        // Rows added for this cell are measured from the row's base index.
        startIndex = writer.getBaseIndex();
        List<Container2> children = cell.getChildren2();
        List<Container2> sharedChildren = new ArrayList<>();
        List<Container2> tableChildren = new ArrayList<>();
        // A copy is walked because non-table children are detached from the cell as they move into
        // new rows.
        List<Container2> originalChildren = new ArrayList<>(children);
        
        // get maximum column capacity
        ConversionState output = computeMaxSpan(cell);
        // count is the widest nested table plus its padding columns, the number of outer columns
        // this cell must cover.
        int count = output.getCount();
        HashMap<Container2, Boolean> visited = output.getVisited();

        for (Container2 child: originalChildren) {
        	if (TableUtils.isTable(child)) {
                boolean skip = false;
                boolean nodeVisited = false;
                // A table found in the visited map has its two-column rows aligned by direction,
                // and the inverted map value is passed on to decide the left spacer.
                if (visited.containsKey(child)) {
                	skip = true;
                	nodeVisited = !visited.get(child);
                }

                // processNestedTable always returns true, so needsFix holds from the first nested
                // table onward and only later children take the branch below.
                needsFix = processNestedTable(cell, child, sharedChildren, tableChildren, count, skip, nodeVisited);
            } else if (needsFix) {
                // Cleared so that, after the loop, the list holds only the most recently moved
                // child or padding-row cell, which applySpanBorders gives the outer cell's bottom
                // border.
                sharedChildren.clear();
                GridContainer sharedContainer = writer.getDocument().getModelFactory().createGridContainer();

                // The child leaves the outer cell and becomes the only child of a new row.
                Container2 parent = child.getParent();
                parent.removeChild(child);
                sharedContainer.appendChild(child);

                // carry the cell's left and right borders over to the new row
                applyEdgeBorders(cell.getStyleSheet(), sharedContainer, true, true);
                TableUtils.copyFillColor(cell, sharedContainer, true, writer);

                sharedChildren.addAll(sharedContainer.getChildren2());
                // The moved child spans count plus the outer cell's extra columns. Example: count
                // 3 and an outer colspan of 2 give 3 + 2 - 1 = 4.
                if (count > 1 || TableUtils.isSpanGreaterThanOne(cell.getStyleSheet(), PropertyKey.TABLE_COLUMN_SPAN)) {
                	int currentColSpan = 1;
                	PropertyMap map = cell.getStyleSheet().getDescriptor();
                	if (map.hasProperty(PropertyKey.TABLE_COLUMN_SPAN)) {
                		currentColSpan = (int)map.getProperty(PropertyKey.TABLE_COLUMN_SPAN).getLong();
                	} 
                    TableUtils.setSpanAmount(count + currentColSpan - 1, 
                        child, PropertyKey.TABLE_COLUMN_SPAN, writer.getDocument(), writer.getStyles());
                }

                // The new row goes in at the current index, and the index then moves on so the
                // next added row follows it.
                writer.addCell(writer.getCurrentIndex(), sharedContainer, writer);
                writer.advanceCellIndex();
            }
        }

        // store how much we added
        int deltaIndex = writer.getCurrentIndex() - startIndex + 1;
        // Example: startIndex 4 and a final current index of 6 give 6 - 4 + 1 = 3, which is stored
        // for the cell; values of 1 or less are not stored.
        if (deltaIndex > 1) {
            writer.getRowIndexes().put(cell, deltaIndex);
        }
        // The index-map entry for this row counter keeps the largest delta seen in the outer row.
        recordRowSpan(deltaIndex);
        // The cells that took over the rows below this cell receive its bottom border and are
        // remembered, so fixRowSpans can give them the leftover row span.
        if (!sharedChildren.isEmpty()) {
            applySpanBorders(cell, sharedChildren);
            writer.getMergedChildren().put(cell, sharedChildren);
        }
        // The offsets entry for this column counter keeps the widest count seen at this column.
        recordColumnSpan(count);
        writer.getColumnIndexes().put(cell, count);
        // Example: count 3 sets the cell's colspan to 3, but with needsFix and an existing colspan
        // of 2 it sets 2.
        if (count > 1) {
            int columnCount = count;
            if (needsFix && TableUtils.isSpanGreaterThanOne(cell.getStyleSheet(), PropertyKey.TABLE_COLUMN_SPAN)) {
                columnCount -= 1;
            } 
            
            TableUtils.setSpanAmount(columnCount,
                cell, PropertyKey.TABLE_COLUMN_SPAN, writer.getDocument(), writer.getStyles());
        }
        // Each handled nested table is converted with the cell as target and then removed from the
        // cell, only after all of its rows were registered.
        for (Container2 processedTable: tableChildren) {
            ContainerTraversal.convert(renderer, processedTable, cell);
            cell.removeChild(processedTable);
        }

        return needsFix;
    }
    
	/**
	 * Turns one nested table into outer rows. Each row of each table section gets spacer cells and
	 * a column span on its last cell, both computed from count and the outer colspan. It also gets
	 * the outer cell's edge borders and the properties and fill of the section, the nested table
	 * and the outer cell, in that order, and is registered at the current index. Each section is
	 * followed by a full-width padding row. The table is queued in tableChildren for processCell
	 * to convert and remove.
	 */
	private boolean processNestedTable(Container2 cell, Container2 child, List<Container2> sharedChildren,
			List<Container2> tableChildren, int count, boolean skip, boolean visitedStatus) {
		Anchor source = SourceMap.getInstance().createSource(cell, 0);
		log.logAt(MessageCode.YJ_CONTAINER_FIXER_NESTED_TABLE_FOUND, source.resolve(), "Container ID: " + cell.getId());

		int deltaIndex = 0;
		// split is the outer cell's colspan, or 1 when it covers a single column.
		int split = 1;
		boolean addLeftPadding = false;
		boolean addRightPadding = false;

		if (TableUtils.isSpanGreaterThanOne(cell.getStyleSheet(), PropertyKey.TABLE_COLUMN_SPAN)) {
			split = (int) cell.getStyleSheet().getDescriptor().getProperty(PropertyKey.TABLE_COLUMN_SPAN).getLong();
		}

		// The left spacer needs a false visited flag plus relative left padding on the outer cell
		// or a left margin on the table; computeMaxSpan reserved a column for the padding case.
		if (!visitedStatus) {
			if (TableUtils.isRelativeSizeProperty(cell.getStyleSheet(), PropertyKey.PADDING_LEFT)
					|| TableUtils.hasProperty(child.getStyleSheet(), PropertyKey.MARGIN_LEFT)) {
				addLeftPadding = true;
			}
		}

		// The right spacer has no visited test, matching computeMaxSpan.
		if (TableUtils.isRelativeSizeProperty(cell.getStyleSheet(), PropertyKey.PADDING_RIGHT)
				|| TableUtils.hasProperty(child.getStyleSheet(), PropertyKey.MARGIN_RIGHT)) {
			addRightPadding = true;
		}

		// fixRowSpans branches on writer.isDone() after the first pass; this call is made for
		// every nested table handled.
		writer.markDone();

		// sharedRowSpan and sectionCount carry row-span bookkeeping for countColumnsWithSpans
		// across all rows of all sections of the nested table.
		HashMap<Integer, Integer> sharedRowSpan = new HashMap<>();
		int sectionCount = 0;
		for (Container2 section : child.getChildren2()) {
			if (!TableUtils.isTableSection(section)) {
				continue;
			}

			for (Container2 tableRow : section.getChildren2()) {
				// currentCount is the row's width in columns, spans included.
				int currentCount = (int) TableUtils.countColumnsWithSpans(tableRow, sharedRowSpan, sectionCount);
				// In a table found in the visited map, rows with two cells and two columns are
				// aligned by the document direction.
				if (currentCount == 2 && tableRow.getChildCount() == 2) {
					if (skip) {
						TableUtils.alignCellsByDirection(tableRow, writer.getDocument().getDirection(), writer);
					}
				}

				if (addLeftPadding) {
					addSpacerCell(tableRow, true, cell);
					currentCount++;
				}

				// A right spacer is added for right padding, or to fill a row narrower than count.
				if (addRightPadding || currentCount < count) {
					addSpacerCell(tableRow, false, cell);
					currentCount++;
				}

				// currentSplit becomes the last cell's column span. Example with count 4, split 1,
				// no padding and a two-column row: one spacer makes currentCount 3, then 4 - 3
				// plus 1 gives 2, so the spacer spans two and the row covers 4. With split 2,
				// count 3 and a three-column row, a spacer is appended here and given split - 1 =
				// 1.
				int currentSplit = 0;
				if (split > 1) {
					if (addRightPadding || currentCount != count) {
						currentSplit += split;
					} else {
						addSpacerCell(tableRow, false, cell);
						currentSplit += split - 1;
					}
				}

				if (currentCount < count) {
					currentSplit += count - currentCount;
					// With no parent span, one more column is added for the last cell's own
					// column.
					if (split == 1) {
						currentSplit++;
					}
				}

				// Only the last cell is widened; a row with no cells is left as it is.
				if (currentSplit > 0) {
					int childCount = tableRow.getChildCount();
					if (childCount > 0) {
						TableUtils.setSpanAmount(currentSplit,
								tableRow.getChildren2().get(childCount - 1), PropertyKey.TABLE_COLUMN_SPAN,
								writer.getDocument(), writer.getStyles());
					}
				}

				// clear left over cells from previous row
				if (!sharedChildren.isEmpty()) {
					sharedChildren.clear();
				}

				// The first and last cells inherit the outer cell's left and right borders. A side
				// is copied when a spacer was added there, or when the outer cell has a border on
				// that inline side.
				applyEdgeBorders(cell.getStyleSheet(), tableRow, addLeftPadding, addRightPadding);
				// Rows with spacers also have the row's borders copied onto their cells as top and
				// bottom borders. Their index is then added to the seen IDs, so moveNestedToTbody
				// applies this again to it and its neighbours.
				if (addLeftPadding || addRightPadding) {
					applyNestedBorders(tableRow);
					Set<Integer> borderList = writer.getSeenIds();
					borderList.add(writer.getCurrentIndex());
				}
				// copy all properties from section to cell
				TableUtils.copyCellProperties(section, tableRow, writer);
				// copy all properties from nested table to cell
				TableUtils.copyCellProperties(child, tableRow, writer);
				// copy all properties from parent table to cell
				TableUtils.copyCellProperties(cell, tableRow, writer);
				// copy fill color from section to cell
				TableUtils.copyFillColor(section, tableRow, false, writer);
				// copy fill color from nested table to cell
				TableUtils.copyFillColor(child, tableRow, false, writer);
				// copy fill color from parent table to cell
				TableUtils.copyFillColor(cell, tableRow, false, writer);

				writer.addCell(writer.getCurrentIndex(), (GridContainer) tableRow, writer);
				writer.advanceCellIndex();
				sectionCount++;
			}

			// add a padding row spanning all columns after the section
			int colSize = count + split - 1;
			// colSize is count + split - 1; for example, count 3 and split 2 give a 4-column
			// padding row, which createPaddingRow appends to the section itself.
			GridContainer sharedContainer = createPaddingRow(section, colSize);
			// The padding cell stays in sharedChildren. The next section's first row clears it;
			// otherwise processCell receives it as the cell taking the outer bottom border.
			sharedChildren.addAll(sharedContainer.getChildren2());
			applyEdgeBorders(cell.getStyleSheet(), sharedContainer, true, true);
			TableUtils.copyFillColor(cell, sharedContainer, false, writer);
			writer.addCell(writer.getCurrentIndex(), sharedContainer, writer);
			writer.advanceCellIndex();
		}

		// Conversion and removal wait until processCell has walked all the cell's children.
		tableChildren.add(child);

		return true;
	}
    
    /**
     * Copies the row's own border properties onto each of its cells as top and bottom borders,
     * then gives the row itself a zero top and bottom border. A null or empty row, or one without
     * a border in the document's writing mode, is left unchanged.
     */
    private void applyNestedBorders(Container2 container) {
        
    	if (container == null)
            return;
    	
    	if (container.getChildCount() == 0)
            return;
        
        DocumentModel documentModel = writer.getDocument();
        Set<PropertyKey> propertyNames = BorderPropertySets.BORDER_PROPERTY_SET;

        WritingMode wmode = documentModel.getDirectionWritingMode();
        Direction direction = documentModel.getDirection();
        ViewSource styleSheet = container.getStyleSheet();
        
        if (!TableUtils.hasBorder(styleSheet, wmode, direction))
            return;

        PropertyMap descriptor = styleSheet.getDescriptor();

        for (Container2 cell: container.getChildren2()) {
            List<Pair<PropertyKey, PropertyKey>> pairs = new ArrayList<>();
            for (PropertyKey pName: propertyNames) {
                PropertyKey toBorderTop = BorderPropertySets.TOP_BORDER_MAP.get(pName);
                PropertyKey toBorderBottom = BorderPropertySets.BOTTOM_BORDER_MAP.get(pName);
                // The keys go through a fixed horizontal top-to-bottom, left-to-right mode, so the
                // top and bottom keys chosen here do not depend on the document's direction.
                LogicalProperty logicalToBorderTop = LogicalPropertyMapper.toLogicalProperty(toBorderTop, WritingMode.HORIZONTAL_TB, Direction.LEFT_TO_RIGHT);
                LogicalProperty logicalToBorderBottom = LogicalPropertyMapper.toLogicalProperty(toBorderBottom, WritingMode.HORIZONTAL_TB, Direction.LEFT_TO_RIGHT);
                toBorderTop = LogicalPropertyMapper.toPhysicalProperty(logicalToBorderTop, WritingMode.HORIZONTAL_TB, Direction.LEFT_TO_RIGHT);
                toBorderBottom = LogicalPropertyMapper.toPhysicalProperty(logicalToBorderBottom, WritingMode.HORIZONTAL_TB, Direction.LEFT_TO_RIGHT);
                pairs.add(Pair.of(toBorderTop, pName));
                pairs.add(Pair.of(toBorderBottom, pName));
            }
            TableUtils.applyPropertyPairs(descriptor, cell, pairs, writer.getDocument(), writer.getStyles());
        }
        addEdgeBorders(container, true, true);
    }
    
    /**
     * Second pass. For each row it restarts the column counter and skips positions taken by spans.
     * A flattened cell, one in the row indexes whose row has a recorded delta, gets its row span
     * spread onto its merged children. It may also gain a filler cell when its column's recorded
     * width exceeds its own count. Each other cell gets its row and column spans from getSpan.
     */
    private void fixRowSpans() {
        
        for (Container2 section: contentFixer.getChildren2()) {
            PropertyValue2 property = section.getDebugInfo().getProperty(PropertyKey.CLASSIFICATION);
            if (property != null && property.getString().equals("caption")) {
                continue;
            }
            List<Container2> rows = new ArrayList<>(section.getChildren2());
            // cellIndex, pixelOffset and spannedCell describe the last flattened cell in the
            // current row and are reset after each row.
            int cellIndex = -1;
            int pixelOffset = 1;

            Container2 spannedCell = null;
            for (Container2 row: rows) {
                writer.incrementCellCount();
                writer.resetSpanCount();
                boolean didMerge = false;
                for (Container2 cell: row.getChildren2()) {
                    // skip columns occupied by earlier spans
                    skipOccupiedRows();

                    // Only cells that added rows in the first pass, in a row with a recorded
                    // delta, take this branch.
                    if (writer.getRowIndexes().containsKey(cell) && writer.getIndexMap().get(writer.getCellCount()) != null) {
                        // nestedSpan is the row span left after the rows the cell added itself.
                        // Example: getSpan gives 5 and the cell added 3 rows, so 5 - (3 - 1) = 3.
                        // An existing row span of 2 on the cell adds 2 more and is then cleared
                        // from the cell.
                        int nestedSpan = getSpan(writer.getCellCount(), cell, PropertyKey.TABLE_ROW_SPAN);
                        nestedSpan -= writer.getRowIndexes().get(cell) - 1;
                        if (TableUtils.isSpanGreaterThanOne(cell.getStyleSheet(), PropertyKey.TABLE_ROW_SPAN)) {
                            nestedSpan += cell.getStyleSheet().getDescriptor().getProperty(PropertyKey.TABLE_ROW_SPAN).getLong();
                            TableUtils.clearProperties(Collections.singletonList(PropertyKey.TABLE_ROW_SPAN), cell, writer.getDocument(), writer.getStyles());
                        }
                        // The cells that took the bottom border carry the remaining rows.
                        if (writer.getMergedChildren().containsKey(cell) && nestedSpan > 1) {
                            for (Container2 mergedCell: writer.getMergedChildren().get(cell)) {
                                TableUtils.setSpanAmount(nestedSpan, mergedCell, PropertyKey.TABLE_ROW_SPAN, writer.getDocument(), writer.getStyles());
                            }
                        }
                        int columnDifference = 0;
                        // columnDifference is how much the widest count recorded for this column
                        // exceeds the cell's own count; for example, 4 recorded and 2 own give 2.
                        if (writer.getColumnIndexes().containsKey(cell)) {
                            Integer index = writer.getOffsets().get(writer.getSpanCount());
                            if (index != null) {
                                columnDifference = (int)index - (int)writer.getColumnIndexes().get(cell);
                            } 
                        }
                        cellIndex = writer.getSpanCount();
                        pixelOffset = columnDifference;
                        spannedCell = cell;
                        didMerge = true;
                    } else {
                        // Every other cell gets spans from the sizes recorded at its row and
                        // column positions.
                        TableUtils.setSpanAmount(getSpan(writer.getCellCount(), 
                        cell, PropertyKey.TABLE_ROW_SPAN), cell, PropertyKey.TABLE_ROW_SPAN, writer.getDocument(), writer.getStyles());
                
                        TableUtils.setSpanAmount(getSpan(writer.getSpanCount(), 
                        cell, PropertyKey.TABLE_COLUMN_SPAN), cell, PropertyKey.TABLE_COLUMN_SPAN, writer.getDocument(), writer.getStyles());
                    }

                    writer.incrementSpanCount();
                }
                // A filler cell is inserted only when the flattened cell is narrower than its
                // column.
                if (cellIndex >= 0 && pixelOffset > 0) {
                    spanRowCells(cellIndex, spannedCell, row, pixelOffset);
                }
                // The row holding a flattened cell gets a zero-weight bottom border with style
                // none.
                if (didMerge) {
                    addEdgeBorders(row, false, true); // only bottom
                }
                cellIndex = -1;
                pixelOffset = 1;
                spannedCell = null;
            }
            // After a nested table was found, every row of the section is detached;
            // moveNestedToTbody appends the registered rows to the body again.
            if (writer.isDone()) {
                for (Container2 row: rows) {
                    section.removeChild(row);
                }
            }
        }

        if (writer.isDone()) {
        	// Nested tables in the thead block move it to tbody
            moveNestedToTbody();
            contentFixer.getItems().clear();
            setTableBorderCollapse();
        } else  {
            // Without nested tables the rows stay where they are and the cell map is emptied.
            writer.getCellMap().clear();
        }
    }

    /**
     * Sets border collapse on the table and removes both border-spacing properties, so collapsed
     * borders take the place of spacing between the flattened cells.
     */
    private void setTableBorderCollapse() {
        PropertyValue2 value = writer.getDocument().getValueFactory().createBooleanValue(true);
        contentFixer.getDebugInfo().setProperty(PropertyKey.TABLE_BORDER_COLLAPSE, value);
        
        PropertyKey key = PropertyKey.BORDER_SPACING_HORIZONTAL;
        contentFixer.getDebugInfo().removeProperty(key);
        key = PropertyKey.BORDER_SPACING_VERTICAL;
        contentFixer.getDebugInfo().removeProperty(key);
    }

    /**
     * Inserts a filler cell just after position cellIndex, with pixelOffset and the row's
     * index-map value as its two sizes and the flattened cell's style. It then removes the border
     * between the two cells. When the row has no child past cellIndex, the filler is appended
     * instead.
     */
    private void spanRowCells(int cellIndex, Container2 nestedCell, Container2 row, int pixelOffset) {

        if (row == null || nestedCell == null) {
            return;
        }
        
        HashMap<Integer, Integer> indexMap = writer.getIndexMap();
        
        int inheritedSpan = 0;
        // inheritedSpan stays 0 when the current row has no recorded delta.
        if (!indexMap.isEmpty()) {
            if (indexMap.get(writer.getCellCount()) != null) {
                inheritedSpan = indexMap.get(writer.getCellCount());
            }
        }
        Container2 pairCell = TableUtils.createCell(pixelOffset, inheritedSpan, 
        nestedCell.getStyleSheet(), writer.getDocument(), writer.getStyles());
        if (row.getChildCount() <= cellIndex+1) {
            row.appendChild(pairCell);
        } else {
            row.insertChild(pairCell, cellIndex + 1);
        }    
        applyCellBorders(nestedCell, pairCell);
    }

    /**
     * Replaces a table by a new 1x1 cell holding it at the same place in the parent. The table is
     * returned as it is when it has no parent, and null is returned for null.
     */
    private Container2 wrapInContainer(Container2 cell) {
    	if (cell == null)
            return null;
    	Container2 parent = cell.getParent();
		if (parent == null)
            return cell;
    			
    	Container2 wrapperCell = TableUtils.createCell(1, 1, null, writer.getDocument(), writer.getStyles());
    	// The wrapper is placed at the table's old position among its siblings. It is appended
    	// when the parent has fewer children than that.
    	int index = parent.getChildren2().indexOf(cell);
        parent.removeChild(cell);
        wrapperCell.appendChild(cell);
        if (parent.getChildCount() <= index) { 
            parent.appendChild(wrapperCell);
        } else {
            parent.insertChild(wrapperCell, index);
        }
        return wrapperCell;
    }

    /**
     * Builds a one-cell row spanning columns, appends it to toContainer and returns it. The filler
     * cell takes toContainer's style, joins the shared list and gets zero top and bottom borders.
     * The row's style gets border style none and is taken from the style cache.
     */
    private GridContainer createPaddingRow(Container2 toContainer, int columns) {
        if (toContainer == null) {
            return null;
        }
        Container2 fillerCell = TableUtils.createCell(columns, 1, toContainer.getStyleSheet(), writer.getDocument(), writer.getStyles());
        GridContainer container = writer.getDocument().getModelFactory().createGridContainer();
        container.appendChild(fillerCell);
        toContainer.appendChild(container);
        writer.getSharedList().add(fillerCell);
        addEdgeBorders(fillerCell, true, true);
        PropertyValue2 borderValue = writer.getDocument().getValueFactory().createString("none");
        ViewSource styleSheet = YjStyleUtils.createStyleWithDefaultName(container.getStyleSheet(), writer.getDocument());
        styleSheet.getDescriptor().setProperty(PropertyKey.BORDER_STYLE, borderValue);
        container.setStyleSheet(writer.getStyles().getCachedStyle(styleSheet));
        return container;
    }

    /**
     * Adds a 1x1 cell with the outer cell's fill color and no top or bottom border, at the start
     * of the row when isLeft is true and at its end otherwise.
     */
    private void addSpacerCell(Container2 tableRow, boolean isLeft, Container2 cell) {
        if (tableRow == null)
            return;

        Container2 cellAdd = TableUtils.createCell(1, 1, null, writer.getDocument(), writer.getStyles());
        TableUtils.copyFillColor(cell, cellAdd, true, writer);
        addEdgeBorders(cellAdd, true, true);
        if (isLeft) {
            tableRow.insertChild(cellAdd, 0);
        } else {
            tableRow.appendChild(cellAdd);
        }
    }
   
    /**
     * Puts a zero-point weight and style none on the bottom, the top or both borders of a style
     * built from the container's style, then assigns it. A null container or style, or both flags
     * false, leaves the container unchanged.
     */
    private void addEdgeBorders(Container2 tableCell, boolean addTop, boolean addBottom) {

        if (tableCell == null)
            return;

        if (!addTop && !addBottom)
            return;

        ViewSource styleSheet = tableCell.getStyleSheet();

        if (styleSheet == null)
            return;

        PropertyValue2 emptyPoint = writer.getDocument().getValueFactory().createLongValueWithUnit(0L, UnitType.UNIT_POINT);
        PropertyValue2 noneBorder = writer.getDocument().getValueFactory().createString("none");

        ViewSource styles = YjStyleUtils.createStyleWithDefaultName(styleSheet, writer.getDocument());
        PropertyMap descriptor = styles.getDescriptor();
        if (addBottom) {
            descriptor.setProperty(PropertyKey.BORDER_WEIGHT_BOTTOM, emptyPoint);
            descriptor.setProperty(PropertyKey.BORDER_STYLE_BOTTOM, noneBorder);
        }
        if (addTop) {
            descriptor.setProperty(PropertyKey.BORDER_WEIGHT_TOP, emptyPoint);
            descriptor.setProperty(PropertyKey.BORDER_STYLE_TOP, noneBorder);
        }
        tableCell.setStyleSheet(styles);
    }
    
    /**
     * Moves the outer cell's bottom border onto the cells that took over its lower rows. Each
     * border property is inherited into each listed cell's bottom key; then those keys are cleared
     * from the outer cell, and its bottom border is set to zero and none.
     */
    private void applySpanBorders(Container2 spannedCell, List<Container2> spannedRow) {
        if (spannedCell == null  || spannedRow == null || spannedRow.isEmpty())
            return;

        ViewSource styleSheet = spannedCell.getStyleSheet();
        if (styleSheet == null)
            return;

        PropertyMap descriptor = styleSheet.getDescriptor();
        WritingMode wmode = writer.getDocument().getDirectionWritingMode();
        Direction direction = writer.getDocument().getDirection();
        Set<PropertyKey> propertyNames = BorderPropertySets.BORDER_PROPERTY_SET;
        List<PropertyKey> bottomBorders = new ArrayList<>();
        for (PropertyKey pName: propertyNames) {
            PropertyKey borderBottom = BorderPropertySets.BOTTOM_BORDER_MAP.get(pName);
            // Bottom keys are mapped through the document's writing mode and direction before use.
            LogicalProperty logicalBorderBottom = LogicalPropertyMapper.toLogicalProperty(borderBottom, wmode, direction);
            borderBottom = LogicalPropertyMapper.toPhysicalProperty(logicalBorderBottom, wmode, direction);
            bottomBorders.add(borderBottom);
            for (Container2 cell: spannedRow) {
                TableUtils.inheritBorderProperty(pName, descriptor, cell, borderBottom, writer.getDocument(), writer.getStyles());
            }
        }

        TableUtils.clearProperties(bottomBorders, spannedCell, writer.getDocument(), writer.getStyles());
        addEdgeBorders(spannedCell, false, true);
    }
    

    /**
     * Copies the style's border properties onto the first child's left key and the last child's
     * right key, both mapped through the document's writing mode and direction. A side not asked
     * for is still copied when the style has a border on the matching inline side. A container
     * without children is left as it is.
     */
    private void applyEdgeBorders(ViewSource styleSheet, Container2 cell, boolean addLeft, boolean addRight) {
        
        if (styleSheet == null || cell == null)
            return;

        WritingMode wmode = writer.getDocument().getDirectionWritingMode();
        Direction direction = writer.getDocument().getDirection();

        if (!addLeft) {
            addLeft = TableUtils.hasInlineStartBorder(styleSheet, wmode, direction);
        }
        if (!addRight) {
            addRight = TableUtils.hasInlineEndBorder(styleSheet, wmode, direction);
        }

        PropertyMap descriptor = styleSheet.getDescriptor();
        Set<PropertyKey> propertyNames = BorderPropertySets.BORDER_PROPERTY_SET;
        // With a single child, both sides go to that same child.
        int childCount = cell.getChildCount();
        if (childCount <= 0)
            return;

        for (PropertyKey pName: propertyNames) {
            PropertyKey leftBorder = BorderPropertySets.LEFT_BORDER_MAP.get(pName);
            PropertyKey rightBorder = BorderPropertySets.RIGHT_BORDER_MAP.get(pName);
            LogicalProperty logicalLeftBorder = LogicalPropertyMapper.toLogicalProperty(leftBorder, wmode, direction);
            LogicalProperty logicalRightBorder = LogicalPropertyMapper.toLogicalProperty(rightBorder, wmode, direction);
            leftBorder = LogicalPropertyMapper.toPhysicalProperty(logicalLeftBorder, wmode, direction);
            rightBorder = LogicalPropertyMapper.toPhysicalProperty(logicalRightBorder, wmode, direction);
            if (addLeft) {
                TableUtils.inheritBorderProperty(pName, descriptor, cell.getChildren2().get(0), leftBorder, writer.getDocument(), writer.getStyles());
            }
            if (addRight) {
                TableUtils.inheritBorderProperty(pName, descriptor, cell.getChildren2().get(childCount-1), rightBorder, writer.getDocument(), writer.getStyles());
            }
        }
    }
    
    /**
     * Keeps the largest count per column counter in offsets and returns true only when it stored a
     * new or larger value. Example: 3 stored and count 2 leave 3 and return false.
     */
    private boolean recordColumnSpan(int count) {
        // returns true if row and spans are recorded
        if (writer.getOffsets().get(writer.getSpanCount()) != null && (int)writer.getOffsets().get(writer.getSpanCount()) >= count) {
            return false;
        }
        writer.getOffsets().put(writer.getSpanCount(), count);
        return true;
    }
    
    /**
     * Same rule as recordColumnSpan, applied to the index map keyed by the row counter.
     */
    private boolean recordRowSpan(int spanCount) {
        // returns true if row and spans are recorded
        if (writer.getIndexMap().get(writer.getCellCount()) != null && (int)writer.getIndexMap().get(writer.getCellCount()) >= spanCount) {
            return false;
        }
        writer.getIndexMap().put(writer.getCellCount(), spanCount);
        return true;
    }

    /**
     * Appends the rows registered in the cell map to the body in index order, detaching each from
     * its current parent; the header stands in when there is no body. A row at or next to an index
     * in the seen IDs first has its borders spread onto its cells again.
     */
    private void moveNestedToTbody() {
        
        HashMap<Integer, GridContainer> cellMap = writer.getCellMap();
        Container2 body = writer.getBody();
        Container2 head = writer.getHeader();
        if (body == null && head == null) {
            return;
        }
        if (cellMap.isEmpty()) {
            return;
        }
        if(body == null) {
        	body = head;
        	log.logMessage(MessageCode.YJ_CONTENT_FIXER_GENERAL_LOG ,"Nested Table is present in thead "
        			+ "container and parent table has no tbody container, Hence assigning "
        			+ "thead to tbody");
        }
        Set<Integer> borderList = writer.getSeenIds();
        // Keys are read from 0 up to the map's size; applyNestedBorders returns at once for a
        // missing row.
        for (int i=0; i < cellMap.size(); i++) {
        	if (borderList.contains(i) || borderList.contains(i-1) || borderList.contains(i+1)) 
        		applyNestedBorders(cellMap.get(i));
            if (cellMap.get(i)!=null) {
                Container2 parent = cellMap.get(i).getParent();
                if (parent != null) {
                    parent.removeChild(cellMap.get(i));
                }
                body.appendChild(cellMap.get(i));
            }
        }
    }

    /**
     * Removes the borders between a flattened cell and the filler inserted after it. The right
     * border keys are cleared from the flattened cell and from the last of its merged children,
     * and the left keys from the filler.
     */
    private void applyCellBorders(Container2 nestedCell, Container2 pairCell) {
        
        WritingMode wmode = writer.getDocument().getDirectionWritingMode();
        Direction direction = writer.getDocument().getDirection();
        Set<PropertyKey> propertyNames = BorderPropertySets.BORDER_PROPERTY_SET;
        DocumentModel doc = writer.getDocument();
        StyleCacheManager styles = writer.getStyles();
        List<PropertyKey> pNamesR = new ArrayList<>();
        List<PropertyKey> pNamesL = new ArrayList<>();
        for (PropertyKey pName: propertyNames) {
            PropertyKey borderRight = BorderPropertySets.RIGHT_BORDER_MAP.get(pName);
            PropertyKey borderLeft = BorderPropertySets.LEFT_BORDER_MAP.get(pName);
            LogicalProperty logicalBorderRight = LogicalPropertyMapper.toLogicalProperty(borderRight, wmode, direction);
            LogicalProperty logicalBorderLeft = LogicalPropertyMapper.toLogicalProperty(borderLeft, wmode, direction);
            borderRight = LogicalPropertyMapper.toPhysicalProperty(logicalBorderRight, wmode, direction);
            borderLeft = LogicalPropertyMapper.toPhysicalProperty(logicalBorderLeft, wmode, direction);
            pNamesR.add(borderRight);
            pNamesL.add(borderLeft);
        }
        TableUtils.clearProperties(pNamesR, nestedCell, doc, styles);

        int mergeIndex = 0;
        HashMap<Container2, List<Container2>> mergedChildren = writer.getMergedChildren();
        if (!mergedChildren.isEmpty() && mergedChildren.get(nestedCell) != null) {
            mergeIndex =  mergedChildren.get(nestedCell).size();
        }
        if (mergeIndex >= 1) {
            TableUtils.clearProperties(pNamesR, writer.getMergedChildren().get(nestedCell).get(mergeIndex-1), doc, styles);
        }
        TableUtils.clearProperties(pNamesL, pairCell, doc, styles);

    }

    /**
     * Returns a span from the map chosen by property: offsets for column spans, the index map for
     * row spans, and 0 for any other key. The base is the value recorded at startIndex, with 0
     * read as 1 and a missing entry as 0. When the cell spans more than one position, each
     * positive value recorded at the following positions is added, and the total is reduced by one
     * plus the number of those values.
     */
    private int getSpan(int startIndex, Container2 nestedCell, PropertyKey property) {
        
        HashMap<Integer, Integer> offsets = null;
        if (PropertyKey.TABLE_COLUMN_SPAN.equals(property)) {
            offsets = writer.getOffsets();
        } else if (PropertyKey.TABLE_ROW_SPAN.equals(property)) {
            offsets = writer.getIndexMap();
        }
        
        if (offsets == null)
            return 0;
        
        int columnSpan = 0;
        if (offsets.containsKey(startIndex)) {
            columnSpan = (int)offsets.get(startIndex);
            if (columnSpan == 0) columnSpan = 1;
        }
        
        ViewSource styleSheet = nestedCell.getStyleSheet();
        if (styleSheet == null)
            return columnSpan;
        
        PropertyMap descriptor = styleSheet.getDescriptor();
        long iSpan = 1;
        if (descriptor.hasProperty(property)) {
            iSpan = descriptor.getProperty(property).getLong();
        }

        if (iSpan <= 1) {
            return columnSpan;
        }
        
        // add the recorded sizes of the further indexes the cell spans over
        int skipAmount = 1;
        for (int i = 1; i < iSpan; i++) {
            startIndex += 1;
            if (offsets.containsKey(startIndex)) {
                if ((int)offsets.get(startIndex) > 0) {
                    columnSpan += (int)offsets.get(startIndex);
                    skipAmount += 1;
                }
            }
        }

        // Example: offsets {2: 3, 3: 2}, startIndex 2 and a column span of 2 give 3 + 2 = 5 minus
        // 2, so 3; with no entry at 3 the result is 3 - 1 = 2.
        return columnSpan - skipAmount;

    }

    /**
     * Advances the column counter past each position the row-spans map lists for the current row,
     * and returns it; a row with no entry leaves the counter unchanged. Example: entries 1 and 2
     * with the counter at 1 move it to 3.
     */
    private int skipOccupiedRows() {
        
        List<Integer> span = new ArrayList<>();
        if (!writer.getRowSpans().isEmpty()) {
            span = writer.getRowSpans().get(writer.getCellCount());
        }

        if (span == null) {
            return writer.getSpanCount();
        }

        while (span != null && span.contains(writer.getSpanCount())) {
            writer.incrementSpanCount();
        }

        return writer.getSpanCount();
    }

    /**
     * Records each grid position a spanning cell covers other than its own, as column numbers
     * listed under row numbers in the row-spans map, starting from the current counters. Example:
     * at row 2, column 1 with colspan 2 and rowspan 2, row 2 gets column 2 and row 3 gets columns
     * 1 and 2.
     */
    private void markSpannedRows(Container2 cell) {

        if (cell == null)
            return;

        ViewSource styleSheet = cell.getStyleSheet();
        if (styleSheet == null)
            return;

        PropertyMap descriptor = styleSheet.getDescriptor();
        long cSpan = 1;
        long iSpan = 1;
        if (descriptor.hasProperty(PropertyKey.TABLE_COLUMN_SPAN)) {
            cSpan = descriptor.getProperty(PropertyKey.TABLE_COLUMN_SPAN).getLong();
        }
        if (descriptor.hasProperty(PropertyKey.TABLE_ROW_SPAN)) {
            iSpan = descriptor.getProperty(PropertyKey.TABLE_ROW_SPAN).getLong();
        }
        if (cSpan <= 1 && iSpan <= 1) {
            return;
        }

        int cIndex = writer.getCellCount();
        int sIndex = writer.getSpanCount();
        for (int c = 0; c < cSpan; c++) {
            for (int r = 0; r < iSpan; r++) {
                // do not mark the cell's own position
                if (c == 0 && r == 0)
                    continue;

                HashMap<Integer, List<Integer>> rowSpans = writer.getRowSpans();
                List<Integer> columnList = rowSpans.get(cIndex+r);
                
                if (columnList == null) {
                    List<Integer> newSpanList = new ArrayList<>();
                    newSpanList.add(sIndex+c);
                    rowSpans.put(cIndex+r, newSpanList);
                } else {
                    columnList.add(sIndex+c);
                }
            }
        }
    }

    /**
     * Collects the tables below each child of the cell and hands each one, with the index map
     * built for them, to the nested table fixer in the order found.
     */
    private void relocateNestedCells(Container2 cell) {
        List<Container2> children = cell.getChildren2();
        // The walk uses a copy, so children added or removed meanwhile are not visited.
        List<Container2> childList = new ArrayList<>(children);
        // hand the tables found below each child over to the nested table fixer
        for (Container2 child : childList) {
            List<ItemHolder> nestedList = TableUtils.collectTables(child);
            Map<ItemHolder, Integer> columnIndexMap = indexCellsInParent(nestedList);
            while (!nestedList.isEmpty()) {
                ItemHolder containerItem = nestedList.remove(0);
                cellMerger.fixNestedTables(containerItem, columnIndexMap);
            }
        }

    }

    /**
     * Maps each table nested in a cell to the position of its enclosing container among that
     * container's siblings. Other tables get no entry, and null or empty input gives an empty map.
     */
    private Map<ItemHolder, Integer> indexCellsInParent(List<ItemHolder>nestedTableList) {
        Map<ItemHolder, Integer> columnIndexMap = new HashMap<ItemHolder, Integer>();
        if(nestedTableList == null || nestedTableList.isEmpty()) return columnIndexMap;
        for (int containerCount = 0; containerCount < nestedTableList.size(); containerCount++) {
            ItemHolder containerItem = nestedTableList.get(containerCount);
            if(TableUtils.isNestedInCell(containerItem)) {
                Container2 parent = containerItem.getParent();
                // position of the enclosing container among its siblings
                List<Container2> children = parent.getParent().getChildren2();
                int index = children.indexOf(parent);
                columnIndexMap.put(containerItem, index);
            }
        }
        return columnIndexMap;
    }

    /**
     * Returns a state whose count is the largest column span analyzeTable reports for a table
     * directly in the cell, plus one column for left padding or margin and one for right, along
     * with the visited map analyzeTable filled. Example: a 3-column table with only a right margin
     * gives 4; a cell without nested tables gives 0.
     */
    private ConversionState computeMaxSpan(@NonNull Container2 parentCellContainer) {
        if (parentCellContainer == null) {
            throw new NullPointerException("parentCellContainer is marked non-null but is null");
        }
        long count = 0;
        ConversionState temp = new ConversionState();
        for (Container2 child: parentCellContainer.getChildren2()) {
            if (TableUtils.isTable(child)) {
                boolean visitedStatus = true;
                Pair<Boolean, Long> arr = TableUtils.analyzeTable(child, writer, temp);
                boolean visited = arr.getFirst();
                long colspanofvisitedTable = arr.getSecond();
                if (visited) {
                	// For a table analyzeTable reports as visited, the map's value decides whether
                	// relative left padding counts.
                	visitedStatus = temp.getVisited().get(child);
                }
                
                if ((visitedStatus && TableUtils.isRelativeSizeProperty(parentCellContainer.getStyleSheet(), PropertyKey.PADDING_LEFT)) || TableUtils.hasProperty(child.getStyleSheet(), PropertyKey.MARGIN_LEFT)) {
                    colspanofvisitedTable += 1;
                }
                if (TableUtils.isRelativeSizeProperty(parentCellContainer.getStyleSheet(), PropertyKey.PADDING_RIGHT) || TableUtils.hasProperty(child.getStyleSheet(), PropertyKey.MARGIN_RIGHT)) {
                    colspanofvisitedTable += 1;
                }
                count = Math.max(colspanofvisitedTable, count);
            }
        }
        temp.setCount((int)count); 
        return temp;
    }
}
