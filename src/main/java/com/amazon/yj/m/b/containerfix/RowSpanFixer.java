package com.amazon.yj.m.b.containerfix;

import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.anchor.Anchor;
import com.amazon.error.LogShortcuts;
import com.amazon.context.factory.SourceMap;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.m.b.table.CellPosition;
import com.amazon.yj.m.b.table.TableContext;
import com.amazon.yj.model.convert.ContainerTraversal;
import com.amazon.yj.merge.callbacks.NodeVisitor2;

import java.util.HashMap;

/*
 * This class performs row span related normalizations for the cells of a table row.
 * A). Reports cells whose column span overlaps positions occupied by earlier row spans.
 * B). Limits the row span to the rows left in the section, removing it if it spans fewer than 2 rows.
 * C). Marks the positions occupied by the row span of every cell.
 */

public class RowSpanFixer implements NodeVisitor2 {
    private final TableContext context;

    public RowSpanFixer(TableContext context) {
        this.context = context;
    }

    @Override
    public void visit(Container2 container) {
        // Only cells directly inside a row are handled. The parent must not be null.
        if (container.getParent().getContainerType() != ElementType2.TABLE_ROW) {
            return;
        }
        // A cell without a style has no spans. The overlap check below reads the style, so it must
        // not run for such a cell.
        if (container.getStyleSheet() == null) {
            return;
        }
        // An overlap is only reported. The row span is still processed.
        if (hasOverlappingCells(container)) {
            Anchor anchor = SourceMap.getInstance().createSource(container);
            LogShortcuts.log(MessageCode.YJ_CONTAINER_FIXER_TABLE_WITH_OVERLAPPING_CELLS,
                            anchor.resolve(), new String[] {});
        }
        PropertyMap tStyle = container.getStyleSheet().getDescriptor();
        if (!tStyle.hasProperty(PropertyKey.TABLE_ROW_SPAN)) {
            return;
        }
        
        // A missing column span counts as one column.
        long colSpan = 1;
        if(tStyle.hasProperty(PropertyKey.TABLE_COLUMN_SPAN)) {
            colSpan = tStyle.getProperty(PropertyKey.TABLE_COLUMN_SPAN).getLong();
        }
        
        long rowSpan = tStyle.getProperty(PropertyKey.TABLE_ROW_SPAN).getLong();
        // For example, a section of 5 rows and a cell index of 3 allow a span of 2, so a row span
        // of 4 becomes 2.
        long fixedRowSpan = clampRowSpan(rowSpan);             
        
        // The style is rewritten when the span was limited or is below 2 (1, 0 or negative). Below
        // 2 the property is removed and no positions are marked, since a span of one row covers no
        // rows below it.
        if(rowSpan != fixedRowSpan || rowSpan < 2) { // row span was limited or spans fewer than 2 rows
            ViewSource copy = YjStyleUtils.createStyleWithDefaultName(container.getStyleSheet(), 
                            context.getDocument());
            PropertyMap cStyle = copy.getDescriptor();
            if(fixedRowSpan >= 2) {
                // Make a copy of the computed style of the cell, set the new row span or remove rowSpan 
                // appropriately and then apply it to the container                
                PropertyValue2 value = context.getDocument().getValueFactory().createLongValue(fixedRowSpan);
                cStyle.setProperty(PropertyKey.TABLE_ROW_SPAN, value);            
                markOccupiedCells(fixedRowSpan, colSpan, container);
            }
            else {
                cStyle.removeProperty(PropertyKey.TABLE_ROW_SPAN);
            }
            container.setStyleSheet(context.getStyles().getCachedStyle(copy));   
        } else {
            // An unchanged span of 2 or more keeps the style and only marks positions.
            markOccupiedCells(fixedRowSpan, colSpan, container);
        }          
    }

    /**
     * Counts, for every position in the rows below the cell that its row span and column span cover,<br/>
     * how many cells occupy that position.<br/>
     */
    private void markOccupiedCells(long rowSpan, long colSpan, Container2 container) {
        HashMap<CellPosition, Integer> cellSpans = context.getCellSpans();
        int firstRow = context.getRowIndex();
        int startCol = ContainerTraversal.getColumnIndex(container, context);
        // An unknown column index of -1 marks nothing.
        if (startCol == -1) {
            return;
        }       

        for (int col = 0; col < colSpan; col++) {
            // Rows start at 1, so the cell's own row is not marked. For example, row 2, column 1,
            // row span 3 and column span 2 mark (3,1), (3,2), (4,1) and (4,2).
            for (int row = 1; row < rowSpan; row++) {
                CellPosition position = new CellPosition(firstRow + row, startCol + col);
                // If the cell is already marked that means some other cell with row span 
                // has already occupied this position.
                int count = 1;
                if (cellSpans.containsKey(position)) {
                    count = cellSpans.get(position) + 1;
                }
                // A count above 1 means several row spans claim the same position.
                cellSpans.put(position, count);
            }
        }
    }

    /*
     * Limits the row span to the number of rows left in the current section.
     */
    private long clampRowSpan(long rowSpan) {
        int tableEnd = context.getSectionRowCount();
        int currentRow = context.getCellIndex();
        // If no rows remain, the limit is 0 or less, and the row span property is then removed by
        // the caller.
        int maxAllowedSpan = tableEnd - currentRow;
        // A span equal to the limit is kept as it is. Only larger spans are cut down.
        if(rowSpan >= maxAllowedSpan) {
            rowSpan = maxAllowedSpan;
        }
        
        return rowSpan;
    }
    
    /**
     * Checks whether a cell with a column span greater than 1 covers, to the right of its first column,
     * a position already occupied by the row span of another cell.
     * Cells in the shared list are not checked.
     */ 
    private boolean hasOverlappingCells(Container2 child) {
        
        ViewSource computed = child.getStyleSheet();
        PropertyMap tStyle = computed.getDescriptor();
        if (!tStyle.hasProperty(PropertyKey.TABLE_COLUMN_SPAN)) {
            return false;
        }
        long colSpan = tStyle.getProperty(PropertyKey.TABLE_COLUMN_SPAN).getLong();
        if (colSpan <= 1) {
            return false;
        }
        
        // A missing row span counts as one row.
        long rowSpan = 1;
        if(tStyle.hasProperty(PropertyKey.TABLE_ROW_SPAN)) {
            rowSpan = tStyle.getProperty(PropertyKey.TABLE_ROW_SPAN).getLong();
        }
        
        //First check if the child is already present in shared Item list or not

        if(context.getSharedList().contains(child)) {
            return false;
        }
        
        HashMap<CellPosition, Integer> cellSpans = context.getCellSpans();
        // Nothing has been marked yet, so no position can be occupied.
        if(cellSpans.isEmpty()) {
            return false;
        }
        int startCol = ContainerTraversal.getColumnIndex(child, context);
        int startRow = context.getRowIndex();       
        
        // Columns start at 1 to skip the cell's own first column. Rows start at 0, so, unlike in
        // marking, the cell's own row is checked too.
        for(int col=1; col < colSpan; col++) {  //Exclude self in check
            for(int row=0; row < rowSpan; row++) {
                CellPosition position = new CellPosition(startRow + row, startCol + col);
                if(cellSpans.containsKey(position)) {
                    return true; // terminate loop on match
                }
            }
        }
        
        return false;
    }   
}
