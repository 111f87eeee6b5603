/*
 * Holds one numeric limit, 20000, the same value as TableConstants.MAX_TABLE_ELEMENTS.
 */
package com.amazon.yj.constants;

public class LimitConstants {

    public static final int MAX_LIMIT = 20000;
}
