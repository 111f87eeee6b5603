/*
 * Assigns a table at most one size flag from its row, column and character counts. It tests
 * medium, large, long and wide in that order and takes the first test that holds. The cell count
 * appears only in debug logs.
 */
package com.amazon.table;

import annotations.Accessor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TableSizeClassifier 
{
    @Accessor
    private static final Logger logger = LogManager.getLogger(TableSizeClassifier.class);

    /**
     * Returns null when no rule matches.
     */
    public TableFlag classify(int rows, int columns, int cells, long chars) 
    {
        TableFlag currentSize = null;

        // Example: 40 rows by 6 columns is medium. 120 rows by 3 columns fits no bucket and is not
        // large, so it falls to long.
        if (isMediumTable(rows, columns, cells, chars)) 
        {
            currentSize = TableFlag.MEDIUM_TABLE;
        } 
        else if (isLargeTable(rows, columns, cells, chars)) {
            currentSize = TableFlag.LARGE_TABLE;
        } 
        else if (isLongTable(rows, columns, cells, chars)) {
            currentSize = TableFlag.LONG_TABLE;
        } 
        else if (isWideTable(rows, columns, cells, chars)) {
            currentSize = TableFlag.WIDE_TABLE;
        }

        // Null occurs, for example, for 10 rows by 3 columns with few characters: a small table
        // fails the medium test and matches no other rule.
        return currentSize;
    }

    /**
     * A medium table is within the character limit, not small, and fits at least one bucket.
     * Example: 40 rows by 6 columns is not small because 6 > 5, and it fits {8, 65}.
     */
    private boolean isMediumTable(int rows, int columns, int cells, long chars)
    {
        int[][] sizeBuckets = TableLimits.getSizeBuckets();

        if (chars > TableLimits.MAX_CHARACTERS) 
        {
            return false;
        }

        if (isSmallTable(rows, columns)) 
        {
            return false;
        }

        // iterate through the buckets checking for table fit
        for (int bucket = 0; bucket < sizeBuckets.length; bucket++) 
        {
            if (columns <= sizeBuckets[bucket][0] && rows <= sizeBuckets[bucket][1]) {
                return true;
            }
        }
        return false;
    }

    private boolean isLargeTable(int rows, int columns, int cells, long chars) {
        if (chars > TableLimits.MAX_CHARACTERS) {
            logger.debug("\nMax char count exceeded\nRows: " + rows + "\tColumns: " + columns + "\tCharacters: " + chars + "\tCells: " + cells);
            return true;
        }

        // Example: 8 columns by 66 rows fits no bucket and lands here, before isLongTable could
        // claim it.
        if (columns >= TableLimits.COLUMN_THRESHOLD && rows > TableLimits.ROW_THRESHOLD) {
            logger.debug("\nRow col count exceeded\nRows: " + rows + "\tColumns: " + columns + "\tCharacters: " + chars + "\tCells: " + cells);
            return true;
        }

        return false;
    }

    private boolean isLongTable(int rows, int columns, int cells, long chars) {
        // Example: 120 rows by 3 columns gives true, since 120 > 65 and 3 <= 8.
        if (rows > TableLimits.ROW_THRESHOLD && columns <= TableLimits.COLUMN_THRESHOLD) 
        {
            logger.debug("\nRow count exceeded\nRows: " + rows + "\tColumns: " + columns + "\tCharacters: " + chars + "\tCells: " + cells);
            return true;
        }

        return false;
    }

    private boolean isWideTable(int rows, int columns, int cells, long chars) {
        if (columns > TableLimits.COLUMN_THRESHOLD && rows <= TableLimits.ROW_THRESHOLD) 
        {
            logger.debug("\nColumn count exceeded\nRows: " + rows + "\tColumns: " + columns + "\tCharacters: " + chars + "\tCells: " + cells);
            return true;
        }

        return false;
    }

    private boolean isSmallTable(int rows, int columns) {
        if (rows <= TableLimits.SMALL_TABLE_ROWS && columns <= TableLimits.SMALL_TABLE_COLUMNS) 
        {
            return true;
        }

        return false;
    }


}
