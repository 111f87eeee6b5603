package com.amazon.R.analytics;

import java.io.IOException;
import java.util.Map;

/**
 * Interface for writing records in a binary format.
 */
public interface BinaryWriter {
    /**
     * Writes a simple boolean record.
     */
    void writeFlag(boolean flag);

    /**
     * Writes a content type-tagged pair of Strings, with timestamp.
     */
    void writeTagged(String contentName, String taggedString, int page, long timestamp)
            throws IOException, IllegalArgumentException;

    /**
     * Writes a content type-tagged pair of Strings, with map and timestamp.
     */
    void writeTaggedWithMap(String contentName, String taggedString, int page, long timestamp, Map optionalFields)
            throws IOException, IllegalArgumentException;

    /**
     * Writes a variable-length taggable String and page number, with timestamp.
     */
    void writeCountedTagged(String contentName, String taggedString, int page, int end,
                            long timestamp)
            throws IOException, IllegalArgumentException;

    /**
     * Writes a variable-length taggable String and page number, with map and timestamp.
     */
    void writeCountedTaggedWithMap(String contentName, String taggedString, int page, int end,
                            long timestamp, Map optionalFields)
            throws IOException, IllegalArgumentException;

    /**
     * @return the total pending size of this writer's buffered data.
     */
    int getSize();

    /**
     * @return {@code true} if there is currently buffered data.
     */
    boolean hasData();

    /**
     * Writes a numeric record, with timestamp.
     */
    void writeNamedLong(String name, long value) throws IOException, IllegalArgumentException;

    /**
     * Writes a numeric record, with optional map and timestamp.
     */
    void writeNamedLongWithMap(String name, long value, Map optionalFields) throws IOException, IllegalArgumentException;

    /**
     * Writes a content type record, with timestamp.
     */
    void writeTypedRecord(ContentType type, String asin, String contentDesc,
                          int page, int firstTocLevel, int numReferences, long timestamp)
            throws IOException, IllegalArgumentException;

    /**
     * Writes a content type record, with optional map and timestamp.
     */
    void writeTypedRecordWithMap(ContentType type, String asin, String contentDesc,
                          int page, int firstTocLevel, int numReferences, long timestamp, Map optionalFields)
            throws IOException, IllegalArgumentException;

    /**
     * Writes two variable length strings, with timestamp.
     */
    void writeStringPair(String name, String value, long timestamp)
            throws IOException, IllegalArgumentException;

    /**
     * Writes two variable length strings, with map and timestamp.
     */
    void writeStringPairWithMap(String name, String value, long timestamp, Map optionalFields)
            throws IOException, IllegalArgumentException;
    /**
     * Writes a simple char sequence record, with timestamp.
     */
    void writeRef(String name, String reference, long timestamp)
            throws IOException, IllegalArgumentException;

    /**
     * Writes a simple char sequence record, with map and timestamp.
     */
    void writeRefWithMap(String name, String reference, long timestamp, Map optionalFields)
            throws IOException, IllegalArgumentException;

    /**
     * Writes a char sequence record, with a count and start/end, with timestamp.
     */
    void writeCountedRef(String name, String reference, int currentPage, int ordinalNum,
                                 long timestamp)
            throws IOException, IllegalArgumentException;

    /**
     * Writes a char sequence record, with a count and start/end, with map and timestamp.
     */
    void writeCountedRefWithMap(String name, String reference, int currentPage, int ordinalNum,
                                 long timestamp, Map optionalFields)
            throws IOException, IllegalArgumentException;

    /**
     * Writes four boolean 'flags' into a reference, with timestamp.
     */
    void writeFlags(String name, boolean flag1, boolean flag2, boolean flag3, boolean flag4,
                    long timestamp) throws IOException, IllegalArgumentException;

    /**
     * Writes four boolean 'flags' into a reference with map, with timestamp.
     */
    void writeFlagsWithMap(String name, boolean flag1, boolean flag2, boolean flag3, boolean flag4,
                    long timestamp, Map optionalFields) throws IOException, IllegalArgumentException;

    /**
     * Writes a map record, with timestamp.
     */
    void writeMapRecord(String name, Map optionalFields, long timestamp)
            throws IOException, IllegalArgumentException;

    /**
     * Writes two boolean 'flags' in two variable length strings, with timestamp.
     */
    void writeFlaggedPair(String contentName, String taggedContent, boolean flag1, boolean flag2,
                          long timestamp)
            throws IOException, IllegalArgumentException;

    /**
     * Writes two boolean 'flags' in two variable length strings, with map and timestamp.
     */
    void writeFlaggedPairWithMap(String contentName, String taggedContent, boolean flag1,
                                 boolean flag2, long timestamp, Map optionalFields)
            throws IOException, IllegalArgumentException;

    /**
     * Writes a boolean, logs the page that it was set or cleared, with timestamp.
     */
    void writeIndexedFlag(String name, String contentGuid, int page, boolean flag,
                          long timestamp)
            throws IOException, IllegalArgumentException;

    /**
     * Writes a boolean, logs the page that it was set or cleared, with map and timestamp.
     */
    void writeIndexedFlagWithMap(String name, String contentGuid, int page, boolean flag,
                          long timestamp, Map optionalFields)
            throws IOException, IllegalArgumentException;

    /**
     * Writes a boolean tagged with two strings, with timestamp.
     */
    void writeTripleFlag(String name, String guid1, String guid2, boolean flag, long timestamp)
            throws IOException, IllegalArgumentException;

    /**
     * Writes a boolean tagged with two strings, with map and timestamp.
     */
    void writeTripleFlagWithMap(String name, String guid1, String guid2, boolean flag, long timestamp, Map optionalFields)
            throws IOException, IllegalArgumentException;

    /**
     * Writes an arbitrary long, with timestamp
     */
    void writeLongValue(String contentGuid, long value) throws IOException, IllegalArgumentException;

    /**
     * Writes an arbitrary long, with optional fields and timestamp
     */
    void writeLongValueWithMap(String contentGuid, long value, Map optionalFields) throws IOException, IllegalArgumentException;

    /**
     * Reads the requested block of records.
     *
     * @param firstRecordTimestamp the timestamp of the first record to return, in milliseconds
     * @return the raw bytes of the records
     */
    byte[] readBlock(long firstRecordTimestamp) throws IOException, IllegalArgumentException;

    /**
     * Reads the requested block of records.
     *
     * @param firstRecordTimestamp the timestamp of the first record to return, in milliseconds
     * @return the raw bytes of the records
     */
    byte[] readBlockChecked(long firstRecordTimestamp, boolean shouldPersist) throws IOException,
            IllegalArgumentException;
}
