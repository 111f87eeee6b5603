/*
 * Reads fields of a PDB database header straight from its bytes at fixed offsets, with all
 * integers big-endian. The fixed part runs to offset 78, where 8-byte record entries begin: a
 * 4-byte data offset, an attribute byte, then a 3-byte unique ID.
 */
package com.g.a.mobi;

// Low level access to pdb file headers
public class PdbHeaders {
  static final int NAME_LENGTH         = 32;
  static final int TYPE_OFFSET         = 60;
  static final int MOD_TIME_OFFSET     = 40;
  static final int UNIQUE_SEED_OFFSET  = 68;

  static final int CREATION_TIME_OFFSET     = 36;
  static final int CREATOR_OFFSET      = 64;
  static final int RECORD_COUNT_OFFSET = 76;

  static final int RECORDS_START = 78;
  static final int RECORD_ENTRY_SIZE = 8;

  private PdbHeaders() {}

  /**
   * The name ends at the first zero byte or after 32 bytes; it is decoded with the platform
   * charset and trimmed.
   */
  public static String readName(byte[] header) {
    int i = 0;
    while (header[i] != 0 && i < NAME_LENGTH) {
      i += 1;
    }
    return new String(header, 0, i).trim();
  }

  public static int readModificationTime(byte[] header) {
    int i = MOD_TIME_OFFSET;
    // The top byte needs no mask because its sign lands in bit 31: 0x80 gives 0x80000000.
    return (header[i++] << 24)
    + ((header[i++]  & 0xFF) << 16)   // need to bitwise and with 0xFF for sign
    + ((header[i++] & 0xFF) << 8)   // to be treated properly
    + ((header[i++] & 0xFF));
  }

  public static String readType(byte[] header) {
    return new String(header, TYPE_OFFSET, 4);
  }

  public static int readUniqueSeed(byte[] header) {
    int i = UNIQUE_SEED_OFFSET;
    return (header[i++] << 24)
    + ((header[i++] & 0xFF) << 16)
    + ((header[i++] & 0xFF) << 8)
    + (header[i++] & 0xFF);
  }

  public static int readRecordCount(byte[] header) {
    int i = RECORD_COUNT_OFFSET;
    // Two unsigned bytes, so 0 to 65535.
    return ((header[i++] & 0xFF) << 8)
    + (header[i++] & 0xFF);
  }

  public static int readRecordOffset(byte[] header, int recordIndex) {
    int i = RECORDS_START + (recordIndex * RECORD_ENTRY_SIZE);
    return (header[i++] << 24)
    + ((header[i++] & 0xFF) << 16)
    + ((header[i++] & 0xFF) << 8)
    + (header[i++] & 0xFF);
  }

  public static int readRecordUniqueId(byte[] header, int recordIndex) {
    // 5 is the offset of uniqueId in a record info entry
    int i = RECORDS_START + (recordIndex * RECORD_ENTRY_SIZE) + 5;
    return ((header[i++] & 0xFF) << 16)
    + ((header[i++] & 0xFF) << 8)
    + (header[i++] & 0xFF);
  }
}
