package com.amazon.yj.m.b.containerfix;

import com.amazon.document.model.value.PropertyValue2;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.yj.m.b.table.TableContext;
import com.amazon.yj.merge.callbacks.NodeVisitor2;
import com.amazon.yj.mapping.ContainerMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 *<Workflow>
 *This class normalizes the table containers.<br/>
 *1. Invokes cell handlers for every cell within the table. <br/>
 *    Passes the table container to the table handlers after all sections are traversed.<br/>
 *2. Removes row containers without children and moves their mapping to the previous row or the table.<br/>
 *3. Records each row and resets the column offset once the row is traversed.<br/>
 *4. Resets the cell index once a section has been traversed.<br/>
 * Sections classified as caption are skipped.<br/>
 *</Workflow>
 */
public class TableNormalizer {
    private final ItemHolder table;
    private final TableContext context;
    private final ContainerMapping listener;
    /**
     * Each list runs in the order it was registered.
     */
    private final HashMap<String, List<NodeVisitor2>> handlers = new HashMap<>();
    private static final String CELL_LEVEL_KEY = "cellLevelHandler";
    private static final String TABLE_LEVEL_KEY = "tableLevelHandler";

    public TableNormalizer(ItemHolder container, TableContext context, ContainerMapping listener) {
        table = container;
        this.context = context;
        this.listener = listener;
        registerHandlers(this.context);
    }

    /*
     * Registers the cell level handlers and the table level handlers, which run in order:
     * EmptyCellPadder, CaptionFixer, CaptionUnwrapper.
     */
    private void registerHandlers(TableContext context) {
        // RowSpanFixer runs before ColumnSpanFixer, so it sees the context offset before this
        // cell's span is added.
        handlers.put(CELL_LEVEL_KEY, new ArrayList<NodeVisitor2>(Arrays.asList(new RowSpanFixer(context),
                        new ColumnSpanFixer(context))));
        // Padding runs first, while the table is still in place. CaptionUnwrapper runs last
        // because it may replace the table in its parent.
        handlers.put(TABLE_LEVEL_KEY, new ArrayList<NodeVisitor2>(Arrays.asList(new EmptyCellPadder(context),
                        new CaptionFixer(context), new CaptionUnwrapper(context, listener))));
    }

    private void applyCellHandlers(Container2 container) {
        for (NodeVisitor2 handler : handlers.get(CELL_LEVEL_KEY)) {
            handler.visit(container);
        }
    }

    private void applyTableHandlers(Container2 container) {
        for (NodeVisitor2 handler : handlers.get(TABLE_LEVEL_KEY)) {
            handler.visit(container);
        }
    }

    /**
     * Sections are traversed in child order. The table handlers run once, after every section.
     */
    public void normalize() {
        for (Container2 section : table.getChildren()) {
            context.setCurrentSection(section.getContainerType());
            PropertyValue2 value = section.getDebugInfo().getProperty(PropertyKey.CLASSIFICATION);

            // The classification is compared exactly and case-sensitively. A skipped caption
            // section does not reach the cell index reset below.
            if (value != null && value.getString().equals("caption")) {
                continue; // Captions are handled by the table level handlers.
            }

            // An index loop is used because rows are removed during iteration. Decrementing the
            // index keeps the next row from being skipped. For example, in [r0, empty, r2], after
            // removal the index returns to 0 and then visits r2 at 1.
            for (int index = 0; index < section.getChildCount(); index++) {
                Container2 row = section.getChildren().get(index);
                if (row.getChildren().isEmpty()) {
                    // Move the mapping of the empty row to its previous sibling or the table, then remove it.
                    if (listener.containsContainer(row)) {
                        // Earlier empty rows were already removed, so the previous sibling is a
                        // row with cells. The first row maps to the table instead.
                        if (index == 0) {
                            listener.addContainerMapping(row, table);
                        } else {
                            listener.addContainerMapping(row, section.getChildren().get(index - 1));
                        }
                    }
                    section.removeChild(row);
                    index--;
                } else {
                    for (Container2 cell : row.getChildren()) {
                        // This function calls all registered cell handlers.
                        applyCellHandlers(cell);
                    }
                    // Rows must be GridContainers. The row is recorded after all of its cells are
                    // handled, and the offset is reset so the next row starts fresh.
                    context.recordCell((GridContainer) row);
                    context.resetOffset();
                }
            }
            // The cell index restarts for each section.
            context.resetCellIndex();
        }
        applyTableHandlers(table);
    }
}
