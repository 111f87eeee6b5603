package com.amazon.yj.constants;

public class TableConstants {

    public static final int MAX_TABLE_ELEMENTS = 20000;
    public static final int MIN_CELL_COUNT = 50;
    public static final int MIN_SPAN = 5;
    public static final int SPAN_LIMIT = 8;
    public static final int MAX_CELL_WIDTH = 65;
    public static final int MAX_HEIGHT_PX = 1800;
    public static final int MAX_WIDTH_PX = 3200;
    /**
     * Boxed Double; unboxing a null would throw, though this one is always set.
     */
    public static final Double RATIO_THRESHOLD = 0.0676;
    
    // The below table is a lookup table used to determine how many numbers of 
    // characters a table should be able to contain given the span it has.
    // Elements of the array takes the format of {[span, expected number of chars], [span, expected number of chars] ... etc}.
    // Example, if the table has a span of 15, then expected number of chars should be 30
    private static final int[][] THRESHOLD_TABLE = {{8, 65}, {2, 150}, {3, 100}, {9, 60}, {11, 50}, {13, 40}, {14, 35},
        {15, 30}, {20, 5}};

    /**
     * Returns a shallow copy: the outer array is new, but the inner pairs are shared, so writing
     * through a returned pair changes the shared table.
     */
    public static int[][] getThresholdTable() {
        return THRESHOLD_TABLE.clone();
    }
}
