/*
 * Answers MOBI version questions by passing version 8 or 9 to FileTypeDetector. It also reads a
 * book's unique id from its EXTH metadata and returns it as a hex string.
 */
package com.amazon.L.reader;

import com.amazon.ebook.api.KindlegenApi;
import com.amazon.ebook.mobi.BookException;
import com.amazon.ebook.mobi.ExthRecord;
import com.amazon.ebook.mobi.ExthHeader;
import com.g.a.mobi.RecordSource;
import com.g.a.layout.IndexException;
import com.calladex.mobi.MobiHeader;

public class MobiIdentifier {
    /**
     * EXTH record type whose first four data bytes hold the id read by readUniqueId.
     */
    private static final int PAYLOAD_ID = 420;
    private static final int VERSION_EIGHT = 8;
    private static final int VERSION_NINE = 9;

    public static boolean hasVersion9Header(MobiHeader header) {
        return FileTypeDetector.hasVersionHeader(VERSION_NINE, header);
    }

    public static boolean hasVersion8Header(MobiHeader header) {
        return FileTypeDetector.hasVersionHeader(VERSION_EIGHT, header);
    }

    public static boolean isVersion8File(String filename) throws IndexException {
        return FileTypeDetector.hasRecordVersion(filename, VERSION_EIGHT);
    }

    public static boolean isVersion9File(String filename) throws IndexException {
        return FileTypeDetector.hasRecordVersion(filename, VERSION_NINE);
    }

    public static boolean isMobiFile(String filename) throws IndexException {
        // Short-circuits: the version 9 check, and the file read it does, runs only when the
        // version 8 check is false.
        return isVersion8File(filename) || isVersion9File(filename);
    }

    /**
     * Open failures become IndexException, IllegalArgumentException as corruptedCode and
     * NullPointerException as unknownCode. Returns null when no record has type PAYLOAD_ID, and
     * the reader is closed in finally once it has opened.
     */
    public static String readUniqueId(String filename) throws IndexException, BookException{
    	KindlegenApi kindlegenApi = new KindlegenApi();
        RecordSource rs = null;
        try {
            rs = kindlegenApi.openReader(filename);
        } catch (IllegalArgumentException iae) {
            throw new IndexException(IndexException.corruptedCode);
        } catch (NullPointerException npe) {
            throw new IndexException(IndexException.unknownCode);
        }

        try {
            ExthHeader mobiHeaderProcessor = new ExthHeader();
            mobiHeaderProcessor.load(rs.readHeaderRecord(), rs.readRecord(0));

            for (ExthRecord exthRecord : mobiHeaderProcessor.getRecords()) {
                if (exthRecord.getType() == PAYLOAD_ID) {
                    byte[] uniqueBytes = exthRecord.getData();
                    // first four data bytes read as a big-endian int
                    int uniqueId = ((uniqueBytes[0] << 24) + ((uniqueBytes[1] & 0xFF) << 16) + ((uniqueBytes[2] & 0xFF) << 8) + (uniqueBytes[3] & 0xFF));
                    // toHexString gives lowercase digits with no leading zeros and shows negative
                    // values as unsigned: bytes 00 00 01 0A give "10a", and bytes FF FF FF FE give
                    // "fffffffe".
                    return Integer.toHexString(uniqueId);
                }
            }
            return null;
        } finally {
            rs.close();
        }
    }
}
