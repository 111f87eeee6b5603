/*
 * Gives random access to a PDB file's records. The constructor reads the fixed header part and
 * takes the record count from it. It checks that the record list fits in the file, then keeps
 * header and record list in memory as one array. getRecord seeks to a record's start offset and
 * reads up to the next record's start, or to the end of the file for the last record. The file
 * stays open until close.
 */
package com.amazon.archive.meta;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * pdb file reader: the header and record list are read at once, the records on demand.
 */
public class FilePdbReader implements PdbReader {

    private final RandomAccessFile file;
    private final byte[] header;
    private final int recordCount;
    private final int fileLength;

    public FilePdbReader(String filePath) throws IOException {
        file = new RandomAccessFile(filePath, "r");
        fileLength = (int) file.length();
        byte[] start = new byte[HeaderParser.RECORDS_OFFSET];
        file.readFully(start);
        // the record count is the two bytes at offset 76
        int count = HeaderParser.readFlags(start);
        // Checked before the header array is allocated. The file is closed before throwing because
        // a failed constructor leaves no object to close it.
        if (HeaderParser.RECORDS_OFFSET + count * HeaderParser.RECORD_SIZE > fileLength) {
            file.close();
            throw new IOException("PDB wrongly formatted: record list out of the file");
        }
        recordCount = count;
        header = new byte[HeaderParser.RECORDS_OFFSET + count * HeaderParser.RECORD_SIZE];
        // The read starts again from offset 0 so header holds the fixed part and the record list
        // together.
        file.seek(0);
        file.readFully(header);
    }

    public void close() {
        try {
            file.close();
        } catch (IOException ignored) {
        }
    }

    public byte[] getHeaderBytes() {
        return header;
    }

    public int getAttributes() {
        return HeaderParser.readCount(header);
    }

    public byte[] getRecord(int index) {
        if (index < 0 || index >= recordCount) {
            return null;
        }
        int start = HeaderParser.readRecordOffset(header, index);
        // With three records, record 1 spans from its own offset to record 2's offset, and record
        // 2 ends at the file length.
        int end = index < recordCount - 1 ? HeaderParser.readRecordOffset(header, index + 1) : fileLength;
        // Out-of-order or out-of-file offsets return null instead of causing a negative array size
        // or a read past the end.
        if (start < 0 || end < start || end > fileLength) {
            return null;
        }
        try {
            byte[] data = new byte[end - start];
            file.seek(start);
            file.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public int getRecordCount() {
        return recordCount;
    }

    public int getSize() {
        return fileLength;
    }
}
