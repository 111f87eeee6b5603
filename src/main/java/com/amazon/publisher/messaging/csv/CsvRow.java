/*
 * Collects the cell strings for one CSV line and renders them quoted and comma-joined.
 */
package com.amazon.publisher.messaging.csv;

import java.util.ArrayList;
import java.util.List;

public class CsvRow
{
    private final List<String> cells = new ArrayList();

    public void addCell(String val)
    {
        this.cells.add(val);
    }

    /**
     * Wraps every cell in quotes, doubles any embedded quote, then drops the trailing comma, so
     * cells a"b and c give "a""b","c". A row with no cells gives an empty string.
     */
    public String toCsvLine()
    {
        if (this.cells.size() == 0)
        {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (String cell : this.cells)
        {
            buffer.append("\"");
            buffer.append(cell.replaceAll("\"", "\"\""));
            buffer.append("\"");
            buffer.append(",");
        }
        return buffer.substring(0, buffer.length() - 1);
    }

    public String toString()
    {
        return this.toCsvLine();
    }

    public void addEmptyCell() {
        this.addCell("");
    }
}
