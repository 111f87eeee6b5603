/*
 * Runs as a stage and only acts when the first container node is a table. In that case it builds a
 * fresh CellMergeContext over the table root and passes the root and the context to
 * NestedTableFixer2.fixTables. It returns a new StyleState in every case, whether or not a table
 * was found.
 */
package com.amazon.yj.m.b.table;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.error.CheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.constant.TableUtils;
import com.amazon.yj.m.b.containerfix.NestedTableFixer2;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.v.stage.Stage;
import com.amazon.yj.view.style.ContainerNodes;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.view.style.StyleState;

/**
 * Stage that fixes the tables found in a container tree.
 */
public class TableOptimiser implements Stage
{

    @Override
    public StyleState execute(final ContainerNodes containerNodes, final DocumentModel book,
            final StyleCacheManager styles, final ContainerMapping convert, final RunMode mode)
            throws CheckedLoggingException
    {
        optimiseContainer(containerNodes, book, styles, convert);
        return new StyleState();
    }

    private void optimiseContainer(final ContainerNodes containerNodes, final DocumentModel book,
            final StyleCacheManager styles, final ContainerMapping convert)
    {

        // Only the first node is checked, and a non-table leaves the tree untouched.
        if (!TableUtils.isTable(containerNodes.getFirst())) {
            return;
        }

        // The cast expects a table root to be an ItemHolder.
        ItemHolder treeRoot = (ItemHolder) containerNodes.getFirst();
        // A new context is built for each run, so the per-instance counters and maps start empty
        // every time.
        CellMergeContext listener = new CellMergeContext(treeRoot, book, styles);
        NestedTableFixer2 escalator = new NestedTableFixer2(treeRoot, listener, convert);
       
        escalator.fixTables(treeRoot);
    }
}
