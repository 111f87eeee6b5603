/*
 * An immutable row and column pair used as a hash-map key. equals compares both indices, and
 * hashCode is built from the same two values, so equal positions always hash alike.
 */
package com.amazon.yj.m.b.table;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class CellPosition
{
    final int rowIndex;
    final int columnIndex;

    public CellPosition(int i, int j) {
        rowIndex = i;
        columnIndex = j;

    }

    @Override
    public String toString()
    {
        return "row index: " + rowIndex + ", column index: " + columnIndex;
    }

    @Override
    public int hashCode()
    {
        // The fixed "R" and "C" tags are mixed into the hash along with both indices.
        return new HashCodeBuilder().append("R").append(rowIndex).append("C").append(columnIndex).toHashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        // check for class match
        if (!(obj instanceof CellPosition))
            return false;

        CellPosition other = (CellPosition) obj;

        return rowIndex == other.rowIndex && columnIndex == other.columnIndex;
    }

}
