package com.amazon.aa.table;

import com.amazon.aa.validation.ValidationMessage;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.yj.constants.enums.TableFeature;

public class WideTableStrategy implements TableStrategy {


    @Override
    public TableFeature getType() {
        return TableFeature.WIDE_TABLE;
    }

    @Override
    public void render(int totalCellCount, DocumentModel document, ItemHolder parent, StyleCacheManager stylePool) {
        AltTableBuilder.renderTable(totalCellCount, document, parent, stylePool);
    }

    /**
     * Validates that the table fits within the target limit based on spanning cells and number of cells.
     * @param size number of characters in the data cells
     * @param cellCount number of cells
     * @param spanningCells whether the table has spanning cells
     * @param complexCells selects the vertical variant of the message
     * @return null, if no errors, or the ValidationMessage
     */
    public ValidationMessage checkLimits(int size, int cellCount, boolean spanningCells, boolean complexCells) {
        // Spanning cells are rejected before the cell count is checked; this message carries no
        // arguments.
        if (spanningCells) {
            return new ValidationMessage(MessageCode.YJ_VALIDATOR_WIDE_DATA_TABLE_NOT_SUPPORTED);
        } else if (cellCount > 1800) {
            MessageCode messageCode = complexCells ?
                MessageCode.YJ_VALIDATOR_VERTICAL_WIDE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED :
                MessageCode.YJ_VALIDATOR_WIDE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED;
            // The message argument shows the 1800 limit, and it must stay in step with the
            // comparison.
            return new ValidationMessage(
                messageCode, String.valueOf(1800));
        }
        return null;
    }


}
