package com.amazon.reader.bookcopy.io;

import com.amazon.ebook.mobi.MobiHeader;
import com.amazon.mobi.util.MobiException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * A Palm database file (a MOBI book) opened for its records: the 78-byte database header, the
 * record list, and the records read so far, which flush writes back in place.
 */
public class RecordFile {

    private static final int HEADER_SIZE = 78;

    /** The book header, read from the database header and record 0 when the file is opened. */
    public MobiHeader records;

    private RandomAccessFile file;
    private boolean readOnly;
    private int type;
    private int creator;
    private int[] offsets;
    private final Map<Integer, byte[]> loaded = new HashMap<Integer, byte[]>();

    public void open(File path, boolean readOnly) throws IOException {
        this.readOnly = readOnly;
        file = new RandomAccessFile(path, readOnly ? "r" : "rw");
        byte[] header = new byte[HEADER_SIZE];
        file.readFully(header);
        // The type and creator are read as four-byte big-endian ints from offset 60, the order
        // RandomAccessFile.readInt uses.
        file.seek(60);
        type = file.readInt();
        creator = file.readInt();
        file.seek(76);
        // The record count is an unsigned 16-bit value at offset 76. One extra slot holds the file
        // length, so a record's size is the next offset minus its own. For example, 3 records give
        // 4 slots.
        offsets = new int[file.readUnsignedShort() + 1];
        for (int i = 0; i < offsets.length - 1; i++) {
            // Each record-list entry is 8 bytes, and its first four bytes are the data offset. For
            // example, record 2's entry is at 78 + 16 = 94.
            file.seek(HEADER_SIZE + 8L * i);
            offsets[i] = file.readInt();
        }
        offsets[offsets.length - 1] = (int) file.length();
        try {
            // read is called rather than readRecord, so record 0 never enters loaded and flush
            // never writes it back.
            records = new MobiHeader(header, read(0), true);
        } catch (MobiException e) {
            throw new IOException("Invalid book header", e);
        }
    }

    public int getType() {
        return type;
    }

    public int getCreator() {
        return creator;
    }

    /** The record's bytes; changes made to them are saved by flush. */
    public byte[] readRecord(int index) throws IOException {
        byte[] data = read(index);
        loaded.put(index, data);
        return data;
    }

    private byte[] read(int index) throws IOException {
        if (index < 0 || index >= offsets.length - 1) {
            throw new IOException("No record " + index);
        }
        byte[] data = new byte[offsets[index + 1] - offsets[index]];
        file.seek(offsets[index]);
        file.readFully(data);
        return data;
    }

    public void flush() throws IOException {
        if (readOnly) {
            throw new IOException("File opened read-only");
        }
        for (Map.Entry<Integer, byte[]> record : loaded.entrySet()) {
            // Each record is written at its original offset. Java arrays cannot change length, so
            // a written record always has the size it was read with.
            file.seek(offsets[record.getKey()]);
            file.write(record.getValue());
        }
    }

    public void close() {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            // nothing left to release
        }
        // Because file is cleared here, a second call to close does nothing.
        file = null;
    }
}
