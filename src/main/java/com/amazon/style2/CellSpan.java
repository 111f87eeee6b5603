package com.amazon.style2;

import com.amazon.B.d.e.elements.Container2;

/**
 * This class defines a pair object that associates an element with its unwrapped
 * row and column.
 * 
 */
public class CellSpan  {

    public static final int START_INDEX = 0;

    /** The object instance. */
    private final Container2 element;

    /** The row. */
    private final int row;

    /** The column. */
    private final int column;

    /**
     * Instantiates a new cell span.
     * 
     * @param i_element
     *            the element
     * @param i_row
     *            the row
     * @param i_col
     *            the column
     */
    public CellSpan(Container2 i_element, int i_row, int i_col) {
        element = i_element;
        row = i_row;
        column = i_col;
    }

    /**
     * Gets the row.
     * 
     * @return the row
     */
    public int getRow() {
        return row;
    }

    /**
     * Gets the column.
     * 
     * @return the column
     */
    public int getColumn() {
        return column;
    }

    /**
     * @return the element
     */
    public Container2 getElement() {
        return element;
    }

}
