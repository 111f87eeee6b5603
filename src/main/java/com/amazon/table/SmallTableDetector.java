package com.amazon.table;

import java.util.List;

/**
 * Marks small tables as SMALL_TABLE
 */
public class SmallTableDetector {

    /**
     * small table contain no more than one row
     */
    private static final int MAX_ROWS = 1;

    /**
     * small table contain no more than two columns
     */
    private static final int MAX_COLUMNS = 2;

    /**
     * Maximum length of a cell's content in a small table
     */
    private static final int MAX_CELL_LENGTH = 200;

    /**
     * This will update the TableModel with SMALL_TABLE IF small table detected
     * @param tableModel Table model being analyzed
     */
    public void classify(TableModel tableModel) {

        // Only tables of at most one row and at most two columns are considered, so checking the
        // first row covers all cells.
        if(!(tableModel.getColumnCount()<=MAX_COLUMNS && tableModel.getRowCount() <= MAX_ROWS)){
            return;
        }
        if(allCellsWithinLimit(tableModel)) {
            tableModel.addFlag(TableFlag.SMALL_TABLE);
        }
    }

    /**
     * Checks that no cell of the first row is longer than {@link #MAX_CELL_LENGTH}
     * @param tableModel Table model being analyzed
     */
    private boolean allCellsWithinLimit(TableModel tableModel) {
        List<CellStyle> rows = tableModel.getRows();
        // A table with no rows passes and gets flagged when the size limits hold.
        if(rows.size() == 0){
            return true;
        }
        CellStyle row = rows.get(0);
        for(int i=0; i < row.getPropertyCount(); ++i){
            ContentItem prop = row.getProperty(i);
            // A length of exactly 200 still counts as within the limit.
            if(prop.getLength() > MAX_CELL_LENGTH){
                return false;
            }
        }
        return true;
    }
}
