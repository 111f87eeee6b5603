/*
 * Picks a table strategy from the column count, cells per row and character count, trying medium,
 * then large, long and wide, and keeping the first match.
 */
package com.amazon.aa.table;

import com.amazon.yj.constants.TableConstants;

/**
 * TableStrategySelector determines the TableStrategy for a given table.
 */
public class TableStrategySelector {

    private TableStrategy strategy = null;

    public TableStrategySelector () {
    }


    public TableStrategy select(final int columns, final int cellsAtRow, final int cellsInCol, final long charCount) {


        // Order matters: a table within 20000 characters that matches a threshold row stays medium
        // even when it also fits the large, long or wide rules.
        if (isMediumTable(columns, cellsAtRow, cellsInCol, charCount)) {
            strategy = new MediumTableStrategy();
        } else if (isLargeTable(columns, cellsAtRow, cellsInCol, charCount)) {
            strategy = new LargeTableStrategy();
        } else if (isLongTable(columns, cellsAtRow, cellsInCol, charCount)) {
            strategy = new LongTableStrategy();
        } else if (isWideTable(columns, cellsAtRow, cellsInCol, charCount)) {
            strategy = new WideTableStrategy();
        }

        // When nothing matches, as with columns 3 and cellsAtRow 2 on a new selector, the small
        // test rules out medium and no other rule fits, so null is returned.
        return strategy;
    }

    private boolean isMediumTable(int columns, int cellsAtRow, int cellsInCol, long charCount) {
        int [][]rowcol = TableConstants.getThresholdTable();

        if (charCount > 20000L) {
            return false;
        }

        if (isSmallTable(columns, cellsAtRow)) {
            return false;
        }

        // Matches when both counts are at or under one row's limits, with index 0 for cells per
        // row and index 1 for columns.
        for (int i=0; i<rowcol.length; i++) {
            if (cellsAtRow <= rowcol[i][0] && columns <= rowcol[i][1]) {
                return true;
            }
        }

        return false;
    }


    private boolean isLargeTable(int columns, int cellsAtRow, int cellsInCol, long charCount) {
        if (charCount > 20000L) {
            return true;
        } else if (cellsAtRow >= 8 && columns > 65) {
            return true;
        }
        return false;
    }


    private boolean isLongTable(int columns, int cellsAtRow, int cellsInCol, long charCount) {
        // A table with cellsAtRow 8 and more than 65 columns never gets here, because the large
        // test catches it first.
        if (columns > 65 && cellsAtRow <= 8) {
            return true;
        }
        return false;
    }

    private boolean isWideTable(int columns, int cellsAtRow, int cellsInCol, long charCount) {
        if (cellsAtRow > 8 && columns <= 65) {
            return true;
        }
        return false;

    }

    private boolean isSmallTable(int columns, int cellsAtRow) {

        if (columns <= 50 
                && cellsAtRow <= 5) {
            return true;
        }
        return false;
    }
}
