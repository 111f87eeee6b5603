package com.amazon.aa.table;

import com.amazon.aa.validation.ValidationMessage;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.yj.constants.enums.TableFeature;

public class LongTableStrategy implements TableStrategy {

    @Override
    public TableFeature getType() {
        return TableFeature.LONG_TABLE;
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
        // Spanning cells are rejected outright and take precedence over the cell limit; this
        // message carries no arguments.
        if (spanningCells) {
            return new ValidationMessage(MessageCode.YJ_VALIDATOR_LONG_DATA_TABLE_NOT_SUPPORTED);
        } else if (cellCount > 1800) {
            MessageCode messageCode = complexCells ?
                MessageCode.YJ_VALIDATOR_VERTICAL_LONG_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED :
                MessageCode.YJ_VALIDATOR_LONG_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED;
            // The limit is passed as the message argument, and it must match the 1800 threshold
            // above.
            return new ValidationMessage(
                messageCode, String.valueOf(1800));
        }
        return null;
    }

    @Override
    public void render(int size, DocumentModel document, ItemHolder parent, StyleCacheManager stylePool) {
        AltTableBuilder.renderTable(size, document, parent, stylePool);
    }

}
