/*
 * Pads irregular tables: for each row in the context's row-to-count map whose count differs from
 * the context's maximum column count, one empty cell with zero width is appended to that row, with
 * a column span covering the gap. It ignores the container it visits and works only from the
 * counts and styles held in the shared table context.
 */
package com.amazon.yj.m.b.containerfix;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.yj.m.b.table.TableContext;
import com.amazon.yj.merge.callbacks.NodeVisitor2;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.math.RandomUtils;

/**
 *<Workflow>
 * If the table is irregular, every row whose cell count differs from the maximum column count<br/>
 * gets an empty cell that spans the missing columns.<br/>
 *</Workflow>
 */

public class EmptyCellPadder implements NodeVisitor2 {
    private final TableContext context;
    private final DocumentModel styleContext;
    private final Logger2 log = MessageLoaderFactory.getInstance();

    public EmptyCellPadder(TableContext context) {
        this.context = context;
        styleContext = this.context.getDocument();
    }

    @Override
    public void visit(Container2 container) {
        fillMissingCells();
    }

    /**
     * The zero-width style is set with setStyle, while the column span goes on a second style
     * passed through the context's style cache before it is applied as the style sheet.
     */
    private Container2 createEmptyCell(int colSpan) {
        ScrollableContainer empty = styleContext.getModelFactory().createScrollableContainer();

        ViewSource emptyStyle = styleContext.getModelFactory().createStyle("emptyCellContainerComputedStyle");
        PropertyValue2 value = styleContext.getValueFactory().createMeasure(0L, UnitType.UNIT_PIXEL);
        emptyStyle.getDescriptor().setProperty(PropertyKey.WIDTH, value);
        empty.setStyle(emptyStyle);//Create style

        ViewSource columnStyle = styleContext.getModelFactory().createStyle("style" + RandomUtils.nextInt());

        // A span of 1 is left off because a cell without a column span already counts as one
        // column.
        if (colSpan > 1) {//create style and add col span property if needed.
            value = styleContext.getValueFactory().createLongValue(colSpan);
            columnStyle.getDescriptor().setProperty(PropertyKey.TABLE_COLUMN_SPAN, value);
        }

        empty.setStyleSheet(context.getStyles().getCachedStyle(columnStyle)); // Apply col span style
        return empty;
    }

    private void fillMissingCells() {
        int max = context.getMaxColumns();
        HashMap<GridContainer, Integer> cellIndexes = context.getCellIndexes();
        // Regular tables return here before any row is changed.
        if (!context.isIrregular()) {
            return;
        }
        for (Map.Entry<GridContainer, Integer> entry : cellIndexes.entrySet()) {
            if (entry.getValue() == max) {
                continue;
            }        
            // For example, with max 5, a row counted at 3 gets one cell spanning 2 columns, and a
            // row counted at 4 gets one cell with no span property.
            Container2 padding = createEmptyCell(max - entry.getValue());
            log.log(MessageCode.YJ_CONTENT_FIXER_GENERAL_LOG,
                            "Fixed a malformed table container by adding empty cell containers");
            // The padding goes after the row's existing cells.
            entry.getKey().appendChild(padding);
        }              
    }
}
