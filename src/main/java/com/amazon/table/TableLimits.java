/*
 * Holds the fixed thresholds that TableSizeClassifier uses to sort tables by row count, column
 * count and character count.
 */
package com.amazon.table;

public class TableLimits 
{

    public final static int MAX_CHARACTERS = 20000;
    public final static int SMALL_TABLE_ROWS = 50;
    public final static int SMALL_TABLE_COLUMNS = 5;
    public final static int COLUMN_THRESHOLD = 8;
    public final static int ROW_THRESHOLD = 65;    
    public final static int LARGE_CHAR_LIMIT = 1800;
    public final static int XLARGE_CHAR_LIMIT = 3200;

    // {max columns, max rows} pairs
    private final static int[][] sizeBuckets = 
    {   {8, 65},
        {2, 150},   
        {3, 100},   
        {9, 60},
        {11, 50}, 
        {13, 40}, 
        {14, 35}, 
        {15, 30}, 
        {20, 5},  
    };

    /**
     * Copies only the outer array. The inner {max columns, max rows} pairs are the same objects as
     * here, so callers must only read them.
     */
    public static int[][] getSizeBuckets() 
    {
        return sizeBuckets.clone();
    }
    

}
