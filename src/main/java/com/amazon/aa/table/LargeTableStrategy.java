package com.amazon.aa.table;

import com.amazon.aa.validation.ValidationMessage;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.yj.constants.enums.TableFeature;

public class LargeTableStrategy implements TableStrategy {


    @Override
    public TableFeature getType() {
        return TableFeature.LARGE_TABLE;
    }

    /**
     * Validates that the table fits within the target limit based on size (character count) and number of cells.
     * @param size number of characters in the data cells
     * @param cellCount number of cells
     * @param spanningCells whether the table has spanning cells
     * @param complexCells selects the vertical variant of the message
     * @return null, if no errors, or the ValidationMessage
     */
    public ValidationMessage checkLimits(int size, int cellCount, boolean spanningCells, boolean complexCells) {

        // The character limit is checked first, so a table over both limits reports only the
        // character message.
        if (size > 20000) {
            // complexCells only chooses between the vertical and horizontal wording; the limits
            // stay the same.
            MessageCode messageCode = complexCells ?
                MessageCode.YJ_VALIDATOR_VERTICAL_LARGE_DATA_TABLE_WITH_MORE_CHARACTERS_NOT_SUPPORTED :
                MessageCode.YJ_VALIDATOR_LARGE_DATA_TABLE_WITH_MORE_CHARACTERS_NOT_SUPPORTED;
            return new ValidationMessage(
                messageCode, String.valueOf(20000));
        } else if (cellCount > 1800) {
            MessageCode messageCode = complexCells ?
                MessageCode.YJ_VALIDATOR_VERTICAL_LARGE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED :
                MessageCode.YJ_VALIDATOR_LARGE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED;
            // The 1800 limit is passed as the message argument, and it must stay in step with the
            // comparison above.
            return new ValidationMessage(messageCode, String.valueOf(1800));
        }
        return null;
    }

    @Override
    public void render(int totalCellCount, DocumentModel document, ItemHolder parent, StyleCacheManager stylePool) {
        AltTableBuilder.renderTable(totalCellCount, document, parent, stylePool);
    }

}
