/*
 * Maps text positions to 1-based text records of varying length, using table records read at
 * construction. Each table holds a 16-bit length per text record plus a sparse index of starting
 * positions for every 2^shift entries; pageOf and offsetOf jump to the nearest indexed entry and
 * add lengths from there. If the tables cannot be parsed, tableStarts is nulled and both lookups
 * return -1.
 */
package com.amazon.book.text.paging;

import com.amazon.archive.meta.PdbReader;
import com.amazon.ebook.mobi.ByteBuffer2;
import com.amazon.ebook.mobi.MobiHeader;

import java.io.IOException;

public class VariablePageIndex implements PageIndex {
    private static final int MAGIC = 'D' << 24 | 'A' << 16 | 'T' << 8 | 'P';
    private static final int VERSION = 12;
    private byte[][] tableData;
    private int[] tableSizes;
    private int[][] tableIndexes;
    private int[] tableStarts;
    private int shift;
    private int recordCount;

    /**
     * Reads huffmanTableLen consecutive records from huffmanAbsTable. The first holds the tag,
     * version 12, a skipped byte, the shift, its entry count, one start per table and its sparse
     * index; later ones hold the tag, 6 skipped bytes, their count and index.
     */
    public VariablePageIndex(PdbReader archive, MobiHeader header) throws IOException {
        if (header.huffmanTableLen < 1)
            throw new IOException("File corrupted. Invalid number of direct access table records");
        tableData = new byte[header.huffmanTableLen][];
        tableData[0] = archive.getRecord(header.huffmanAbsTable);
        for (int j = 1; j < header.huffmanTableLen; ++j)
            tableData[j] = archive.getRecord(header.huffmanAbsTable + j);

        recordCount = tableData.length;
        tableSizes = new int[recordCount];
        tableStarts = new int[recordCount];
        tableIndexes = new int[recordCount][];
        ByteBuffer2 buffer = new ByteBuffer2(tableData[0], true);
        try {
            if (buffer.readInt() != MAGIC || buffer.readInt() != VERSION)
                throw new Exception("File corrupted OR book not supported");

            buffer.skip(1);
            shift = buffer.readByte() & 0xFF;
            tableSizes[0] = buffer.readShort() & 0xFFFF;
            for (int i = 0; i < recordCount; ++i)
                tableStarts[i] = buffer.readInt();

            // One index int per 2^shift entries, rounded up: 100 entries with shift 4 give (99 >>
            // 4) + 1 = 7.
            int tableEntryCount = ((tableSizes[0] - 1) >> shift) + 1;
            tableIndexes[0] = new int[tableEntryCount];
            for (int i = 0; i < tableEntryCount; ++i)
                tableIndexes[0][i] = buffer.readInt();

            for (int j = 1; j < recordCount; ++j) {
                ByteBuffer2 tableBuffer = new ByteBuffer2(tableData[j], true);
                if (tableBuffer.readInt() != MAGIC)
                    throw new Exception("File corrupted OR book not supported");

                tableBuffer.skip(6);
                tableSizes[j] = tableBuffer.readShort() & 0xFFFF;
                tableEntryCount = ((tableSizes[j] - 1) >> shift) + 1;
                tableIndexes[j] = new int[tableEntryCount];
                for (int i = 0; i < tableEntryCount; ++i)
                    tableIndexes[j][i] = tableBuffer.readInt();
            }
        }
        catch (Exception ex) {
            // Parse errors are swallowed; the null makes pageOf and offsetOf return -1, which
            // loadPage treats as a record out of range.
            tableStarts = null;
        }
    }

    /**
     * Returns the length entry of a 1-based record number after walking earlier tables off rem.
     */
    int locate(int position) {
        int n = 0;
        int rem;
        for (rem = position - 1; n < recordCount - 1 && rem > tableSizes[n]; rem -= tableSizes[n++]);
        return readEntry(n, rem);
    }

    private int readEntry(int table, int index) {
        byte[] data = tableData[table];
        if (data == null || data.length < 2)
            return 0;
        // Entries follow the 12-byte header (VERSION doubles as its length), the index ints and,
        // in table 0, the table start ints; table 1 with 100 entries and shift 4 reads entry k at
        // 12 + 28 + 2k. Out-of-range offsets read the last two bytes instead.
        int offset = VERSION + (((((tableSizes[table] - 1) >> shift) + 1) << 2)) + (index << 1);
        if (table == 0)
            offset += (recordCount << 2);
        if (offset < 0 || offset >= (data.length - 1))
            offset = data.length - 2;
        return (data[offset++] & 0xFF) << 8 | (data[offset++] & 0xFF);
    }

    /**
     * Picks the first table whose start is not below position, or returns the total record count
     * when none is. From the indexed entry found by searchIndex it adds lengths until the next
     * would pass position; the result counts earlier tables' records plus j, from 1.
     */
    public int pageOf(int position) {
        int n = 0;
        if (tableStarts == null)
            return -1;
        while (tableStarts[n] < position) {
            if (++n >= tableStarts.length) {
                int total = 0;
                for (int j = 0; j < tableStarts.length; ++j)
                    total += tableSizes[j];

                return total;
            }
        }
        if (tableIndexes[n].length == 0)
            return -1;
        int i = Math.max(searchIndex(tableIndexes[n], position), 0);
        int pos = tableIndexes[n][i];
        int j = i << shift;
        int entryLength;
        while (pos + (entryLength = readEntry(n, j)) <= position) {
            if (++j >= tableSizes[n])
                break;
            pos += entryLength;
        }
        int offset = 0;
        for (int k = 0; k < n; ++k)
            offset += tableSizes[k];

        return (offset + j + 1);
    }

    public int offsetOf(int position) {
        int n = 0;
        int rem;
        if (tableStarts == null)
            return -1;
        // Walks off whole earlier tables, then clamps rem into 0..size of the chosen table.
        for (rem = position - 1; n < recordCount - 1 && rem > tableSizes[n]; rem -= tableSizes[n++]);
        if (rem < 0)
            rem = 0;
        else if (rem > tableSizes[n])
            rem = tableSizes[n];
        if (tableIndexes[n].length == 0)
            return 0;
        // Starts at the nearest indexed entry at or before rem and adds the lengths of entries up
        // to rem.
        int i = Math.min(rem >> shift, tableIndexes[n].length - 1);
        int pos = tableIndexes[n][i];
        for (int j = i << shift; j < rem; ++j)
            pos += readEntry(n, j);

        return pos;
    }
    
    /**
     * Binary search for the last element not above value, or -1 when all exceed it: in 0, 100,
     * 250, value 120 gives 1 and -5 gives -1.
     */
    private int searchIndex(int[] array, int value) {
        int imin = 0, imax = array.length - 1;
        int i;
        while (imin < imax) {
            i = (imin + imax) >> 1;
            final int z = array[i];
            if (z < value)
                imin = i + 1;
            else if (z > value)
                imax = i - 1;
            else
                return i;
        }
        i = imin;
        return (array[i] > value) ? i-1 : i;
    }
}
