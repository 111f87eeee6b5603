package com.amazon.yj.m.b.containerfix;

import com.amazon.document.model.value.PropertyMap;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.yj.m.b.table.TableContext;
import com.amazon.yj.merge.callbacks.NodeVisitor2;

/**
 * Advances the column offset of the current row by the column span of every cell. <br>
 * A cell without a style or without a column span counts as one column.
 */

public class ColumnSpanFixer implements NodeVisitor2 {

    private final TableContext context;

    public ColumnSpanFixer(TableContext context) {
        this.context = context;
    }

    @Override
    public void visit(Container2 container) {
        ViewSource computed = container.getStyleSheet();
        if (computed == null) {
            context.incrementOffset(); //If the cell does not have a style add 1 to existing offset.
            return;
        }

        PropertyMap tStyle = computed.getDescriptor();
        if (tStyle.hasProperty(PropertyKey.TABLE_COLUMN_SPAN)) {
            // The span value is added as it stands, so a span of 3 advances the offset by 3.
            context.addOffset(tStyle.getProperty(PropertyKey.TABLE_COLUMN_SPAN).getLong());
        } else {
            context.incrementOffset();
        }
    }
}
