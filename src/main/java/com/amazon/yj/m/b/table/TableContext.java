/*
 * Finds the header, body and footer among the root's direct children by their container type, then
 * tracks row, cell and offset counters while the caller records cells. Each recorded cell gets an
 * offset equal to the running offset plus any spans registered for the current row, and the table
 * is marked irregular as soon as two successive cells get different offsets. The section chosen
 * with setCurrentSection decides which section's child count is reported as the row count.
 */
package com.amazon.yj.m.b.table;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.f.stylecache.StyleCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableContext
{
    private final DocumentModel document;
    private final StyleCacheManager styles;
    /**
     * The section fields stay null when the root has no child of that type. The casts in the
     * constructor expect each section to be of the declared type.
     */
    private FrameContainer header = null;
    private ListContainer body = null;
    private SlotContainer footer = null;
    private ElementType2 currentSection = null;
    private int rowIndex = 0;
    private int cellIndex = 0;
    private int offset = 0;
    /**
     * The value -1 means no cell has been recorded yet, so the first cell can never mark the table
     * irregular.
     */
    private int lastOffset = -1;
    private int maxColumns = 0;
    private boolean irregular = false;
    private final HashMap<GridContainer, Integer> cellIndexes;
    private final HashMap<CellPosition, Integer> cellSpans;

    /**
     * Static, so a single list is shared by every context in the process.
     */
    private static final ArrayList<Container2> sharedList = new ArrayList<Container2>();

    public TableContext(ItemHolder treeRoot, DocumentModel book, StyleCacheManager styles) {
        /*
         * Identify table sections
         */
        List<Container2> children = treeRoot.getChildren2();
        // If several children have the same section type, the last one wins.
        for (Container2 subContainer : children) {
            if (ElementType2.TABLE_HEADER.equals(subContainer.getContainerType())) {
                header = (FrameContainer) subContainer;
            } else if (ElementType2.TABLE_BODY.equals(subContainer.getContainerType())) {
                body = (ListContainer) subContainer;
            } else if (ElementType2.TABLE_FOOTER.equals(subContainer.getContainerType())) {
                footer = (SlotContainer) subContainer;
            }
        }
        this.document = book;
        this.styles = styles;
        // Initialize these values last
        cellIndexes = new HashMap<GridContainer, Integer>();
        cellSpans = new HashMap<CellPosition, Integer>();
    }

    public DocumentModel getDocument()
    {
        return document;
    }

    public StyleCacheManager getStyles()
    {
        return styles;
    }

    public int getSectionRowCount()
    {
        if (currentSection == ElementType2.TABLE_HEADER) {
            return header.getChildCount();
        } else if (currentSection == ElementType2.TABLE_BODY) {
            return body.getChildCount();
        } else if (currentSection == ElementType2.TABLE_FOOTER) {
            return footer.getChildCount();
        }
        // Returns 0 when no section has been set or the type is not one of the three.
        return 0;
    }

    public int getCellIndex()
    {
        return cellIndex;
    }

    public int getRowIndex()
    {
        return rowIndex;
    }

    public void setCurrentSection(ElementType2 currentSection)
    {
        this.currentSection = currentSection;
    }

    /**
     * Both cellIndex and rowIndex advance, so the next offset reads spans from the row whose
     * number equals the count of recorded cells. For example, with offset 1 and no spans, the
     * first cell gets 1 and maxColumns becomes 1. If the map holds (1,0)→2, the second cell gets
     * 3, maxColumns becomes 3, and irregular is set.
     */
    public void recordCell(GridContainer element)
    {
        int offset = computeOffset();
        maxColumns = Math.max(maxColumns, offset);
        if (lastOffset != -1 && lastOffset != offset) {
            // This is irregular
            irregular = true;
        }
        lastOffset = offset;
        // Recording the same element again replaces its earlier offset.
        cellIndexes.put(element, offset);
        cellIndex++;
        rowIndex++;
    }

    private int computeOffset()
    {
        int result = this.offset;
        // Only columns below the current maxColumns are scanned. On the first call maxColumns is
        // 0, so no spans are added.
        for (int i = 0; i < maxColumns; i++) {
            CellPosition key = new CellPosition(rowIndex, i);
            if (cellSpans.containsKey(key)) {
                result += cellSpans.get(key);
            }
        }
        return result;
    }

    public int getMaxColumns()
    {
        return maxColumns;
    }

    public void resetCellIndex()
    {
        cellIndex = 0;
    }

    public void resetOffset()
    {
        offset = 0;
    }

    public void incrementOffset()
    {
        offset++;
    }

    public void addOffset(long spanValue)
    {
        // The long span value is narrowed to int before it is added.
        this.offset += (int) spanValue;
    }

    public int getOffset()
    {
        return offset;
    }

    public Container2 getBody()
    {
        return body;
    }

    public Container2 getHeader()
    {
        return header;
    }

    public HashMap<GridContainer, Integer> getCellIndexes()
    {
        return cellIndexes;
    }

    public boolean isIrregular()
    {
        return irregular;
    }

    public HashMap<CellPosition, Integer> getCellSpans()
    {
        return cellSpans;
    }

    public ArrayList<Container2> getSharedList()
    {
        return sharedList;
    }

}
