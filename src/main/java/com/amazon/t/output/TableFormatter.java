package com.amazon.t.output;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Generate simple table outputs. This supports N number of rows and N number of columns for an arbitrary table, with arbitrary density.
 */
class TableFormatter {

    /**
     * The row data. Each entry in the array will be output in a new column with padding between the columns.
     */
    private final ArrayList<String[]> rows = new ArrayList<>();

    /**
     * The number of spaces to indent each line of output by.
     */
    private int indent = 0;

    /**
     * The number of spaces between columns.
     */
    private final int columnGap = 2;

    /**
     * Doubled on demand by writePadding, so it only ever grows and is reused across calls.
     */
    private String padding = "                    ";

    public void setIndent(int indent) {
        assert indent >= 0;
        this.indent = indent;
    }

    /**
     * An array of Strings to represent each column of a single row.
     */
    public void addRow(String rowEntries[]) {
        rows.add(rowEntries);
    }

    public void writeTo(Appendable out) throws IOException {
        // Column count is taken from the longest row, so every row fits within widths.
        int widths[] = computeColumnWidths();

        for (String[] row : this.rows) {
            writePadding(this.indent, out);
            for (int i = 0; i < row.length; ++i) {
                String column = row[i];
                out.append(column);
                // The last column gets no trailing padding, so lines carry no trailing spaces.
                if (i + 1 != row.length) {
                    // Example: widths[i] = 7 and column "abc" give 4 spaces plus the gap of 2, so
                    // 6 in all.
                    int padding = widths[i] - column.length();
                    // Inside the loop i is always below row.length, so the gap is always added.
                    if (i < row.length) padding += columnGap;
                    writePadding(padding, out);
                }
            }
            out.append('\n');
        }
    }

    /**
     * Generate an array of the largest width in each position. This allows us to align columns.
     */
    private int[] computeColumnWidths() {
        // An empty table yields no widths.
        int columns = 0;
        for (String row[] : this.rows) columns = Math.max(columns, row.length);
        int result[] = new int[columns];

        for (String row[] : this.rows) {
            for (int i = 0; i < row.length; ++i) {
                int width = row[i].length();
                if (result[i] < width) result[i] = width;
            }
        }

        return result;
    }

    /**
     * Grow the padding string as necessary, then write the padding to the specified Appendable object.
     */
    private void writePadding(int length, Appendable out) throws IOException {
        // Zero or negative lengths write nothing.
        if (length > 0) {
            while (this.padding.length() < length) this.padding = this.padding + this.padding;
            out.append(this.padding, 0, length);
        }
    }
}
