/*
 * Holds an ordered list of CsvRow objects and renders them as one CSV text, one row per line,
 * either as a string or written to a file.
 */
package com.amazon.publisher.messaging.csv;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CsvTable
{
    private final List<CsvRow> rows = new ArrayList();

    public void addRow(CsvRow row)
    {
        this.rows.add(row);
    }

    public void clearRows()
    {
        // Removing every element of the list from the list itself leaves it empty.
        this.rows.removeAll(this.rows);
    }

    public void insertRow(int index, CsvRow row)
    {
        this.rows.add(index, row);
    }

    /**
     * Returns the live list, so callers see later additions and can use its size as a position for
     * insertRow.
     */
    public List<CsvRow> getRows()
    {
        return rows;
    }
    /**
     * Creates or overwrites the file and encodes it as UTF-8. The writer is closed, and so
     * flushed, even when writing fails.
     */
    public void writeToFile(String fileName) throws IOException
    {
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8))) {
            // byte order mark
            writer.write(65279);
            writer.write(this.toCsvString());
        }
    }

    /**
     * Every row, the last one included, ends with a newline, and an empty table gives an empty
     * string.
     */
    public String toCsvString()
    {
        StringBuffer csvString = new StringBuffer();
        for (CsvRow row : this.rows)
        {
            csvString.append(row.toCsvLine());
            csvString.append("\n");
        }
        return csvString.toString();
    }

    public String toString()
    {
        return this.toCsvString();
    }

}
