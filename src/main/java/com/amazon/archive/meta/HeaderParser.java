package com.amazon.archive.meta;

/**
 * Helper class for parsing records.
 */
public class HeaderParser {

    /**
     * Max length
     */
    final static int NAME_LENGTH = 32;
    /**
     * Bytes of attributes
     */
    final static int ATTRIBUTES_OFFSET = 36;
    /**
     * Offset to count of id:s
     */
    final static int COUNT_OFFSET = 40;
    /**
     * offset to GUID
     */
    final static int TYPE_OFFSET = 60;
    /**
     * offset to any meaning id
     */
    final static int IDENT_OFFSET = 64;
    /**
     * offset of unique id
     */
    final static int UNIQUE_ID_OFFSET = 68;
    /**
     * offset of flags
     */
    final static int FLAGS_OFFSET = 76;
    /**
     * offset to records
     */
    final static int RECORDS_OFFSET = 78;
    /**
     * size of a single record
     */
    final static int RECORD_SIZE = 8;

    /**
     * Holds static helpers only; no instances.
     */
    private HeaderParser() {
    }

    /**
     * Reads the name from the header
     *
     * @param header the header
     * @return name
     */
    public static String readName(byte[] header) {
        int nameLen = 0;
        // The name ends at the first NUL or after NAME_LENGTH bytes, then surrounding whitespace
        // is trimmed.
        while (header[nameLen] != 0 && nameLen < NAME_LENGTH) {
            nameLen++;
        }
        // Decoded with the platform default charset.
        return new String(header, 0, nameLen).trim();
    }

    /**
     * Access number of entrys in index
     *
     * @param header the header
     * @return number of entrys in index
     */
    public static int readCount(byte[] header) {
        int p = COUNT_OFFSET;
        // Big-endian signed int in bytes 40 to 43.
        return (header[p++] << 24) + ((header[p++] & 0xFF) << 16) + ((header[p++] & 0xFF) << 8) + (header[p++] & 0xFF);
    }

    /**
     * Get type GUID of the archive
     *
     * @param header the header
     * @return tpe guid
     */
    public static String readType(byte[] header) {
        // Four bytes from offset 60, decoded with the platform default charset.
        return new String(header, TYPE_OFFSET, 4);
    }

    /**
     * Get unique identifier
     *
     * @param header the header
     * @return unique id
     */
    public static int readUniqueId(byte[] header) {
        int p = UNIQUE_ID_OFFSET;
        return (header[p++] << 24) + ((header[p++] & 0xFF) << 16) + ((header[p++] & 0xFF) << 8) + (header[p++] & 0xFF);
    }

    /**
     * Get archive attribute flags
     *
     * @param header the header
     * @return archive attribute flags
     */
    public static int readFlags(byte[] header) {
        int p = FLAGS_OFFSET;
        // Both bytes are masked, so the result is unsigned, from 0 to 65535.
        return ((header[p++] & 0xFF) << 8) + (header[p++] & 0xFF);
    }

    /**
     * Get record offset by index
     *
     * @param header the header
     * @param index index of record in indexf
     * @return record offset
     */
    public static int readRecordOffset(byte[] header, int index) {
        // Entries are 8 bytes each, starting at 78. For example, index 2 starts at 94. The offset
        // is the entry's first 4 bytes, read as a signed value.
        int p = RECORDS_OFFSET + RECORD_SIZE * index;
        return (header[p++] << 24) + ((header[p++] & 0xFF) << 16) + ((header[p++] & 0xFF) << 8) + (header[p++] & 0xFF);
    }

    /**
     * Get record length
     *
     * Read as the unsigned 24-bit value at bytes 5 to 7 of the record entry.
     *
     * @param header the header
     * @param index index of record
     * @return record length
     */
    public static int readRecordLength(byte[] header, int index) {
        // For index 0 this reads bytes 83 to 85, giving a value from 0 to 16777215.
        int p = RECORDS_OFFSET + RECORD_SIZE * index + 5;
        return ((header[p++] & 0xFF) << 16) + ((header[p++] & 0xFF) << 8) + (header[p++] & 0xFF);
    }
}
