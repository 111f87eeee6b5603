/*
 * Holds the mutable state of one cell-merging pass over a table, on top of the section and offset
 * tracking that it inherits from TableContext. Cells are registered by integer index: the first
 * GridContainer given an index is kept, and each later container at that index has its children
 * moved into it. A current index walks forward from a base index and can be rewound to it, while
 * separate cell and span counters are advanced and reset by the caller. The maps exposed by the
 * getters are created empty here and filled by whoever holds the context.
 */
package com.amazon.yj.m.b.table;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.constant.TableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A helper class to track a table context with skip count
 */
public class CellMergeContext extends TableContext
{
    private final Set<Integer> seenIds;
    /**
     * The first container registered at each index, which becomes the target of every later merge
     * at that index.
     */
    private final HashMap<Integer, GridContainer> cellMap = new HashMap<Integer, GridContainer>();
    private final HashMap<Integer, Integer> indexMap;
    private final HashMap<Integer, Integer> offsets = new HashMap<Integer, Integer>();
    private final HashMap<Container2, Integer> rowIndexes;
    private final HashMap<Container2, Integer> columnIndexes;
    private final HashMap<Container2, List<Container2>> mergedChildren;
    private final HashMap<Integer, List<Integer>> rowSpans;
    private int baseIndex;
    private int spanCounter;
    private int cellIndex2;
    /**
     * Set only by markDone and never cleared, so once true it stays true for the rest of this
     * context's life.
     */
    private boolean done;

    private int cellCounter;

    public CellMergeContext(ItemHolder treeRoot, DocumentModel book, StyleCacheManager styles) {
        super(treeRoot, book, styles);
        indexMap = new HashMap<Integer, Integer>();
        rowIndexes = new HashMap<Container2, Integer>();
        columnIndexes = new HashMap<Container2, Integer>();
        mergedChildren = new HashMap<Container2, List<Container2>>();
        rowSpans = new HashMap<Integer, List<Integer>>();
        seenIds = new HashSet<Integer>();
        baseIndex = 0;
        cellCounter = 0;
        spanCounter = 0;
        cellIndex2 = 0;
        done = false;
    }

    public final Set<Integer> getSeenIds()
    {
        return seenIds;
    }

    public final HashMap<Integer, List<Integer>> getRowSpans()
    {
        return rowSpans;
    }

    public final void markDone()
    {
        done = true;
    }

    public final boolean isDone()
    {
        return done;
    }

    /**
     * A negative index or a null container is ignored. For example, addCell(2, A) stores A, and a
     * later addCell(2, B) moves B's children into A while A stays in the map.
     */
    public final void addCell(final int index, final GridContainer container, final CellMergeContext context)
    {
        if (index < 0 || container == null) {
            return;
        }
        if (cellMap.get(index) == null) {
            // No current span, assign this
            cellMap.put(index, container);
        } else {
            mergeCell(index, container, context);
        }
    }

    private void mergeCell(final int index, final GridContainer container, final CellMergeContext context)
    {
        Container2 destination = cellMap.get(index);
        List<Container2> children = container.getChildren2();
        // Loops over a copy of the children, because each step removes a child from container.
        List<Container2> tmp = new ArrayList<Container2>();
        tmp.addAll(children);

        for (Container2 c : tmp) {

            // Runs before the child is detached, while c is still under container.
            TableUtils.copyFillColor(container, c, false, context);
            container.removeChild(c);
            destination.addChild(c);
        }
    }

    public HashMap<Container2, List<Container2>> getMergedChildren()
    {
        return mergedChildren;
    }

    public int getCurrentIndex()
    {
        return cellIndex2;
    }

    public void advanceCellIndex()
    {
        cellIndex2++;
    }

    /**
     * Rewinds to baseIndex, not to zero. With a base of 3, two advances give 5, and a reset brings
     * it back to 3.
     */
    public void resetCurrentIndex()
    {
        cellIndex2 = baseIndex;
    }

    public HashMap<Container2, Integer> getRowIndexes()
    {
        return rowIndexes;
    }

    public HashMap<Container2, Integer> getColumnIndexes()
    {
        return columnIndexes;
    }

    public HashMap<Integer, Integer> getIndexMap()
    {
        return indexMap;
    }

    public final HashMap<Integer, GridContainer> getCellMap()
    {
        return cellMap;
    }

    public final int getBaseIndex()
    {
        return baseIndex;
    }

    public final void setBaseIndex(int baseIndex)
    {
        this.baseIndex = baseIndex;
    }

    public final int getCellCount()
    {
        return cellCounter;
    }

    public void incrementCellCount()
    {
        cellCounter++;
    }

    public void resetCellCount()
    {
        cellCounter = 0;
    }

    public void resetSpanCount()
    {
        spanCounter = 0;
    }

    public final int getSpanCount()
    {
        return spanCounter;
    }

    public void incrementSpanCount()
    {
        spanCounter++;
    }

    public void incrementBaseIndex()
    {
        baseIndex++;
    }

    public HashMap<Integer, Integer> getOffsets()
    {
        return offsets;
    }

}
