package com.amazon.style2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sparse table of unknown and growing dimensions. Cells are indexed by a (row, column)
 * key pair, and have the look and feel of a Java {@link Map}.
 * <p>
 * Keys may be any object so long as they are {@link Object#equals(Object)
 * comparable}. Null keys and values are permitted.
 * <p>
 * The table structure grows as elements are added as follows:
 * <ul>
 * <li>when an element is added with a new row -> rowCount is incremented.
 * <li>when an element is added with a new column -> columnCount is incremented.
 * </ul>
 * <p>
 * Cell values may be set in any order. The row and column count are tracked from
 * the rows and columns for which values have been set.
 */
public class SparseTable<RowKeyType, ColumnKeyType, ValueType> {
    /** Size is used directly in {@link #findRowKey(Object, Object)}. */
    private final ArrayList<ArrayList<ValueType>> cells;
    private final Map<RowKeyType, Integer> rowIndex;
    private final Map<ColumnKeyType, Integer> columnIndex;

    /** 1:1 mapping of the row ordinal to row key -- parallel array to {@link #cells}. */
    /** Parallel to {@link #cells}: the ordered array of row keys. */
    private final ArrayList<RowKeyType> rowKeys;

    private SparseTable() {
        cells = new ArrayList<ArrayList<ValueType>>();
        rowIndex = new HashMap<RowKeyType, Integer>();
        columnIndex = new HashMap<ColumnKeyType, Integer>();
        rowKeys = new ArrayList<RowKeyType>();
    }

    /**
     * This constructor may be used if the approximate number of rows and columns is known
     * to reduce list and map copy overhead while growing.
     * 
     * @param numRowsEstimate -- approximate number of rows expected in the final table.
     * @param numColumnsEstimate -- approximate number of columns expected in the final
     * table.
     */
    private SparseTable(int numRowsEstimate, int numColumnsEstimate) {
        cells = new ArrayList<ArrayList<ValueType>>(numRowsEstimate);
        rowIndex = new HashMap<RowKeyType, Integer>(numRowsEstimate);
        columnIndex = new HashMap<ColumnKeyType, Integer>(numColumnsEstimate);
        rowKeys = new ArrayList<RowKeyType>(numRowsEstimate);
    }

    /**
     * Add or replace the couplet value from the row and column of the element
     * associated with the cell.
     * 
     * @param rowKey -- row key
     * @param columnKey -- column key
     * @param value -- non-null value
     */
    public void put(final RowKeyType rowKey, final ColumnKeyType columnKey, ValueType value) {
        boolean growing = false;
        if (!rowIndex.containsKey(rowKey)) {
            rowIndex.put(rowKey, cells.size());
            rowKeys.add(rowKey);
            cells.add(new ArrayList<ValueType>());
            growing = true;
        }
        if (!columnIndex.containsKey(columnKey)) {
            columnIndex.put(columnKey, columnIndex.size());
            growing = true;
        }
        if (growing) { /* only if row or column size has changed */
            ensureColumnCapacity(columnIndex.size());
        }
        final int row = rowIndex.get(rowKey);
        final int column = columnIndex.get(columnKey);
        cells.get(row).set(column, value);
    }

    /**
     * Get the value associated with a given row and column.
     * 
     * @param rowKey
     * @param columnKey
     * @return the previously set value (possibly null) for the given coordinate, or null if no value has ever
     *         been set.
     */
    public ValueType get2(final RowKeyType rowKey, final ColumnKeyType columnKey) {
        if (rowIndex.containsKey(rowKey) && columnIndex.containsKey(columnKey)) {
            final int row = rowIndex.get(rowKey);
            final int column = columnIndex.get(columnKey);
            return cells.get(row).get(column);
        } else
            return null;
    }

    /**
     * Returns the row key of the first (lowest order) row whose value in the
     * given column equals the given value.
     * 
     * @param columnKey -- column key
     * @param value -- value to look for
     * @return the row key of the first matching value, or null if there is no such
     *         column or value.
     */
    public RowKeyType findRowKey(final ColumnKeyType columnKey, final ValueType value) {
        if (!columnIndex.containsKey(columnKey))
            return null;
        final int column = columnIndex.get(columnKey);
        for (int rowKeyIndex = 0; rowKeyIndex < cells.size(); rowKeyIndex++) {
            final ValueType currentValue = cells.get(rowKeyIndex).get(column);
            if (value.equals(currentValue)) {
                return rowKeys.get(rowKeyIndex);
            }
        }
        return null;
    }

    /**
     * @return the number of row keys that currently have values assigned.
     */
    public int rowCount() {
        return rowIndex.size();
    }

    /**
     * @return number of columns that currently have values assigned.
     */
    public int columnCount() {
        return columnIndex.size();
    }

    /**
     * @return a new instance of SparseTable.
     */
    public static <RowKeyType, ColumnKeyType, ValueType> SparseTable<RowKeyType, ColumnKeyType, ValueType> create() {
        return new SparseTable<RowKeyType, ColumnKeyType, ValueType>();
    }

    /**
     * Use this variant if the approximate number of row and column keys is known ahead of time,
     * it will prevent costly list growth and map entry copy.
     * 
     * @param initialRowCapacity -- expected size of final table in terms of row keys.
     * @param initialColumnCapacity -- expected number of column keys in final table.
     * @return a new instance of SparseTable.
     */
    public static <RowKeyType, ColumnKeyType, ValueType> SparseTable<RowKeyType, ColumnKeyType, ValueType> createWithCapacity(
            int initialRowCapacity, int initialColumnCapacity) {
        return new SparseTable<RowKeyType, ColumnKeyType, ValueType>(initialRowCapacity, initialColumnCapacity);
    }

    /**
     * Ensure that each row has the given capacity.
     * @param columnSize
     */
    private void ensureColumnCapacity(int columnSize) {
        for (ArrayList<ValueType> row : cells) {
            while (row.size() < columnSize) {
                row.add(null);
            }
        }
    }

}
