/*
 * Parses a book's database header and its first record header into public fields, and writes those
 * fields back into a record buffer. The byte-array constructor reads the name, type and creator
 * from the database header, or assumes the book pair when none is given. That pair picks a branch:
 * the book branch reads a 16-byte leading block, then a versioned header whose sections are gated
 * by version and hsize, while the text branch reads only the leading block. writeHeader emits the
 * same fields in the same order, stops once hsize+16 bytes are written, and pads with bytes kept
 * from parsing. The other constructor builds a fresh header for versions 2 to 4, and static
 * helpers build and split "name:HEX" identifiers.
 */
package com.amazon.ebook.mobi;

import com.amazon.mobi.util.MobiException;
import com.amazon.logging2.Log2;
import com.amazon.archive.text.EntityDecoder;
import java.io.EOFException;
import java.io.IOException;

public class MobiHeader {
    public static final int MOBI_MAGIC = 1297039945;
    private static final int READ_MAGIC = 1380270436;
    private static final int TEXT_MAGIC = 1413830772;
    private static final int BOOK_MAGIC = 1112493899;
    protected static final int RECORD_TYPE_C = 67;
    public static final int FORMAT_MAGIC = 1178882900;
    private static final int VERSION_2 = 2;
    private static final int VERSION_3 = 3;
    public static final int ENCODING_CP_517 = 517;
    public static final int FLAG_16 = 16;
    /**
     * Minimum hsize per header version. hsize counts from the magic field itself, so each length
     * is the previous one plus the bytes its section adds: 24 (six ints), 24+92=116, 116+92=208,
     * 208+16=224, 224+4=228, 228+4=232 and 232+16=248.
     */
    private static final int HEADER_LEN_V2 = 24;
    protected static final int HEADER_LEN_V3 = 116;
    public static final int HEADER_LEN_V4 = 208;
    private static final int HEADER_LEN_V5 = 224;
    private static final int HEADER_LEN_V6 = 228;
    private static final int HEADER_LEN_V7 = 232;
    private static final int HEADER_LEN_V8 = 248;
    public static final int CONTENT_NONE = 0;
    public static final int CONTENT_TEXT = 1;
    public static final int CONTENT_IMAGE = 2;
    public static final int CONTENT_AUDIO = 3;
    public static final int CONTENT_VIDEO = 4;
    public static final int CONTENT_EBOOK = 5;
    public static final int CONTENT_DOC = 6;
    public static final int CONTENT_PDF = 7;
    public static final int CONTENT_OTHER = 8;
    public static final int ENCODING_NONE = 0;
    public static final int ENCODING_ONE = 1;
    public static final int ENCODING_TWO = 2;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_72 = 72;
    public static final int OPTION_NONE = 0;
    public static final int OPTION_ONE = 1;
    public static final int OPTION_TWO = 2;
    public static final int OPTION_FOUR = 4;
    public static final int OPTION_EIGHT = 8;
    public static final int OPTION_64 = 64;
    public static final int OPTION_1024 = 1024;
    /**
     * Matches the -1 the building constructor gives index and Huffman fields that are not present.
     */
    public static final int NO_INDEX = -1;
    public int magic;
    public int hsize;
    public int contentType;
    /**
     * Stays 1252 unless readMobiHeader or the building constructor sets it; readExtendedHeader
     * decodes the title only for 65001 or 1252.
     */
    public int encoding = 1252;
    public byte[] voucherKey;
    public String pdbName;
    public int modificationDate;
    public int type;
    public int creator;
    /**
     * Stays -1 unless a versioned header is read or passed in; formatGuidId renders -1 as
     * FFFFFFFF.
     */
    public int randomId = -1;
    public short wVersion;
    public short wSpare1;
    public int dwStoryLen;
    public int wNumRecs;
    public short wRecSize;
    public short wSpare2;
    public short wSpare3;
    public int version;
    public int indexIdx;
    public int indexFlags;
    public int indexNameOffset;
    public int indexHeaderCount;
    public int indexRecordCount;
    public int indexEntryCount;
    public int indexCodepage;
    public int indexLanguage;
    public int indexOrdt1;
    public int indexOrdt2;
    public int indexTotal;
    public int titleOffset;
    public int titleLength;
    public int languageCode = 0;
    public int inputLanguage;
    public int outputLanguage;
    public int minVersion;
    public int embedBase;
    public int huffmanDic;
    public int huffmanDicLen;
    public int huffmanAbsTable;
    public int huffmanTableLen;
    public int extraFlags;
    public int idxSlaves;
    public int voucherOffset;
    public int voucherTableLen;
    public int voucherLen;
    public int ffv4Field8;
    public int ffv4Field9;
    public int ffv4Field10;
    public int ffv4Field11;
    public int flowCount = 0;
    public int ffv4Field13;
    public int ffv4Field14;
    public int ffv4Field15;
    public int ffv4Field16;
    public int ffv4Field17;
    public int ffv4Field18;
    public int ffv5Field1;
    public int ffv5Field2;
    public int ffv5Field3;
    public int ffv5Field4;
    public int trailingByteTypes = 0;
    public int ffv6Index = -1;
    public int ffv8Field1;
    public int ffv8Field2;
    public int ffv8Field3;
    public int ffv8Field4;
    /**
     * Bytes between the last parsed field and the end of the declared header (hsize+16 from the
     * record start); writeHeader writes them back after the last section of the header's version.
     */
    private byte[] rawHeaderTail = null;
    private String title;
    /**
     * Derived from contentType by toEncodingIndex, not from the encoding field.
     */
    private int encodingIndex = 0;
    /**
     * Full length of the record buffer, the bound for titleOffset and titleLength in
     * readExtendedHeader; the constructor sets it before any section is read.
     */
    private int headerLength = 0;
    /**
     * -1 when no index is present; otherwise packed from the language fields by
     * readExtendedHeader.
     */
    public short sizeCode = -1;

    // Checks the PDB type/creator pair stored at offset 60 of the database header.
    public static boolean isValidHeader(byte[] bytes) throws MobiException {
        // A buffer too short to hold the two ints at offsets 60 and 64 makes readInt fail, and
        // that is reported as CORRUPTED instead of false.
        int type = 0;
        int creator = 0;
        ByteBuffer2 reader = new ByteBuffer2(bytes, true);
        try {
            reader.skip(60);
            type = reader.readInt();
            creator = reader.readInt();
        } catch (IOException e) {
            throw new MobiException(MobiException.CORRUPTED);
        }
        // These are the same two pairs the byte-array constructor accepts in its two branches, so
        // a true result means one of them will run.
        if ((type == BOOK_MAGIC && creator == MOBI_MAGIC) || (type == TEXT_MAGIC && creator == READ_MAGIC)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a header to be written rather than parsed. Only versionSet 2, 3 or 4 is accepted, and
     * the minimum hsize for that version is used, so writeHeader ends exactly at hsize+16 for each
     * of them. Index, title and Huffman fields start at -1 or 0, and voucherKey is 32 zero bytes,
     * the size readFfv4Header reads and writeHeader writes.
     */
    public MobiHeader(short wVersion, int dwStoryLen, int wNumRecs, short wRecSize, short wSpare2, int content_type, int enc_type, int random_id, int versionSet) throws MobiException {
        this.wVersion = wVersion;
        this.dwStoryLen = dwStoryLen;
        this.wNumRecs = wNumRecs;
        this.wRecSize = wRecSize;
        this.wSpare2 = wSpare2;
        this.magic = MOBI_MAGIC;
        // Example: versionSet 3 gives hsize 116 and version 3; versionSet 5 throws
        // BOOK_NOT_SUPPORTED.
        switch (versionSet) {
            case 2:
                this.hsize = HEADER_LEN_V2;
                break;
            case 3:
                this.hsize = HEADER_LEN_V3;
                break;
            case 4:
                this.hsize = HEADER_LEN_V4;
                break;
            default:
                throw new MobiException(MobiException.BOOK_NOT_SUPPORTED);
        }
        this.contentType = content_type;
        this.encoding = enc_type;
        this.randomId = random_id;
        this.version = versionSet;
        this.indexIdx = -1;
        this.indexFlags = -1;
        this.indexNameOffset = -1;
        this.indexHeaderCount = -1;
        this.indexRecordCount = -1;
        this.indexEntryCount = -1;
        this.indexCodepage = -1;
        this.indexLanguage = -1;
        this.indexOrdt1 = -1;
        this.indexOrdt2 = -1;
        this.indexTotal = -1;
        this.titleOffset = -1;
        this.titleLength = 0;
        this.title = "";
        this.languageCode = 0;
        this.inputLanguage = 0;
        this.outputLanguage = 0;
        this.minVersion = 4;
        this.embedBase = 0;
        this.huffmanDic = -1;
        this.huffmanDicLen = -1;
        this.huffmanAbsTable = -1;
        this.huffmanTableLen = -1;
        this.extraFlags = 0;
        this.voucherKey = new byte[32];
        this.idxSlaves = -1;
        this.voucherOffset = 0;
        this.voucherTableLen = -1;
        this.voucherLen = -1;
        this.ffv4Field8 = 0;
        this.ffv4Field9 = 0;
        this.ffv4Field10 = 0;
        this.ffv4Field11 = -1;
        this.flowCount = -1;
        this.ffv4Field13 = -1;
        this.ffv4Field14 = 0;
        this.ffv4Field15 = -1;
        this.ffv4Field16 = 0;
        this.ffv4Field17 = -1;
        this.ffv4Field18 = 0;
        this.ffv6Index = -1;
    }

    /**
     * With quick unused here, the result depends only on the two buffers. bufBookHeader may be
     * null, and bufHeader must not be, since its length is read directly.
     */
    public MobiHeader(byte[] bufBookHeader, byte[] bufHeader, boolean quick) throws MobiException {
        if (bufBookHeader != null) {
            ByteBuffer2 header = new ByteBuffer2(bufBookHeader, true);
            try {
                // Layout read here: name at 0 to 31, modification date at 40, type at 60, creator
                // at 64, 72 bytes in all; the name is also the title until readExtendedHeader
                // finds one.
                this.pdbName = header.readString(32).trim();
                this.title = this.pdbName;
                header.skip(8);
                this.modificationDate = header.readInt();
                header.skip(16);
                this.type = header.readInt();
                this.creator = header.readInt();
                header.skip(4);
            } catch (IOException e) {
                throw new MobiException(MobiException.CORRUPTED);
            }
            Log2.log(2, "pdbName : " + this.pdbName + ";modificationDate :" + this.modificationDate + ";type :" + this.type + ";creator :" + this.creator);
        } else {
            // Without a database header the book pair is assumed, so the versioned branch below
            // always runs.
            this.type = BOOK_MAGIC;
            this.creator = MOBI_MAGIC;
        }
        ByteBuffer2 bufHeaderBb = new ByteBuffer2(bufHeader, true);
        this.headerLength = bufHeader.length;
        if (this.type == BOOK_MAGIC && this.creator == MOBI_MAGIC) {
            readPalmDocHeader(bufHeaderBb);
            // 40 bytes is the 16-byte leading block plus the 24-byte first section of the
            // versioned header; a shorter record keeps only the leading block and gets version 0.
            if (bufHeader.length >= 40) {
                try {
                    // wSpare3 completes the 16-byte leading block; an EOF is only logged, and
                    // reading goes on.
                    this.wSpare3 = bufHeaderBb.readShort();
                } catch (EOFException e2) {
                    Log2.logException(16, "dummy error", e2);
                }
                readMobiHeader(bufHeaderBb);
                // The section readers log errors instead of throwing, so a record that fails
                // inside readMobiHeader leaves magic at its default 0 and is rejected here.
                if (this.magic != MOBI_MAGIC) {
                    throw new MobiException(MobiException.BAD_FORMAT);
                }
                // Rejects headers whose declared size cannot hold the sections their version
                // implies; example: version 4 with hsize 116 throws CORRUPTED. Version 5 and 7 are
                // not checked against their own lengths; the reads below test hsize for those
                // instead.
                if (this.hsize >= HEADER_LEN_V2) {
                    if (this.version < 2) {
                        throw new MobiException(MobiException.BAD_FORMAT);
                    }
                    if (this.version >= 3 && this.hsize < HEADER_LEN_V3) {
                        throw new MobiException(MobiException.CORRUPTED);
                    }
                    if (this.version >= 4 && this.hsize < HEADER_LEN_V4) {
                        throw new MobiException(MobiException.CORRUPTED);
                    }
                    if (this.version >= 6 && this.hsize < HEADER_LEN_V6) {
                        throw new MobiException(MobiException.CORRUPTED);
                    }
                    if (this.version >= 8 && this.hsize < HEADER_LEN_V8) {
                        throw new MobiException(MobiException.CORRUPTED);
                    }
                } else {
                    // A declared size under 24 cannot hold even the first section, so the header
                    // is treated as version 2.
                    this.version = 2;
                }
                if (this.version >= 3) {
                    readExtendedHeader(bufHeaderBb);
                }
                if (this.version >= 4) {
                    readFfv4Header(bufHeaderBb);
                }
                // Version 5 carries the 16-byte section only when hsize reaches 224; version 6 and
                // above always read it.
                if (this.version >= 6 || (this.version == 5 && this.hsize >= HEADER_LEN_V5)) {
                    readFfv5Header(bufHeaderBb);
                }
                if (this.version >= 6) {
                    readTrailingTypes(bufHeaderBb);
                }
                // A version 6 or 7 header of 228 bytes stops after the trailing types, skipping
                // the 4-byte index field.
                if (this.version >= 6 && this.hsize >= HEADER_LEN_V7) {
                    readFfv6Header(bufHeaderBb);
                }
                if (this.version >= 8 && this.hsize >= HEADER_LEN_V8) {
                    readFfv8Header(bufHeaderBb);
                }
                // Bytes of the declared header that were not parsed are kept for rewriting.
                int offcur = (this.hsize + 16) - bufHeaderBb.getPosition();
                Log2.logIf(16, offcur < 0, "error in header reading");
                if (offcur > 0) {
                    // Example: version 4 with hsize 240 leaves the position at 16+208=224, so
                    // offcur is 16 and those 16 bytes become the raw tail if the record holds
                    // them.
                    if (offcur <= bufHeader.length - bufHeaderBb.getPosition()) {
                        readRawTail(bufHeaderBb, offcur);
                    } else {
                        Log2.log(16, "header length exceeds record");
                    }
                }
                // Logs when the position does not end exactly at hsize+16, which happens when
                // offcur was negative or the tail did not fit.
                Log2.logIf(16, (this.hsize + 16) - bufHeaderBb.getPosition() != 0, "Bug in the reading of the Mobipocket header record");
            } else {
                this.version = 0;
            }
        } else {
            // Any pair other than the two accepted ones is rejected here.
            if (this.type != TEXT_MAGIC || this.creator != READ_MAGIC) {
                throw new MobiException(MobiException.BAD_FORMAT);
            }
            // A record longer than 166 bytes whose byte at 150 equals 14 is handled like the
            // wSpare2 == 1 case: version 1, content type 2.
            if (bufHeader.length > 166 && bufHeaderBb.byteAt(150) == 14) {
                readPalmDocHeader(bufHeaderBb);
                this.version = 1;
                this.contentType = 2;
            } else {
                // The 14-byte leading block must fit; wSpare3 is not read in this branch.
                if (bufHeader.length < 14) {
                    throw new MobiException(MobiException.PALMDOC_WRONG_FORMAT);
                }
                readPalmDocHeader(bufHeaderBb);
                if (this.wSpare2 == 1) {
                    this.version = 1;
                    this.contentType = 2;
                } else {
                    this.version = 0;
                    this.contentType = 3;
                }
            }
            // Content type 3 gives index 0 and content type 2 gives index 2, per toEncodingIndex.
            this.encodingIndex = toEncodingIndex(this.contentType);
        }
        Log2.log(2, "    This book was FFV :" + this.version + "\n");
    }

    /**
     * Maps a content type, not an encoding: 3 gives 0, 517 gives 1, and any other value, such as
     * 2, gives 2.
     */
    public int toEncodingIndex(int contentType) {
        if (contentType == 3) {
            return 0;
        }
        if (contentType == ENCODING_CP_517) {
            return 1;
        }
        return 2;
    }

    public int getEncodingIndex() {
        return this.encodingIndex;
    }

    public void setEncodingIndex(int encoding) {
        this.encodingIndex = encoding;
    }

    /**
     * False when either version or minVersion is 1, true otherwise, including version 0.
     */
    public boolean isBasicFormat() {
        return (this.version == 1 || this.minVersion == 1) ? false : true;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Decodes the 32-byte key field with readCString and trims it; a null key gives an empty
     * string.
     */
    public String getTrailingName() {
        if (this.voucherKey == null) {
            return "";
        }
        return ByteBuffer2.readCString(this.voucherKey, 0, -1).trim();
    }

    public int getStoryLength() {
        return this.dwStoryLen;
    }

    public String getUniqueIdentifier() {
        return formatGuidId(this.pdbName, this.randomId);
    }

    // Appends the random id as eight upper-case hex digits after the name.
    public static String formatGuidId(String pdbName, int randomId) {
        StringBuffer sb = new StringBuffer();
        // Takes the nibbles from the highest down, four bits per step (i << 2). Values 10 to 15
        // become 'A' to 'F' (65 is 'A') and the rest become '0' to '9' (48 is '0'). Example:
        // randomId 26 gives 0000001A, so name "Book" yields "Book:0000001A".
        for (int i = 7; i >= 0; i--) {
            int v = (randomId >>> (i << 2)) & 15;
            if (v >= 10) {
                sb.append((char) ((v - 10) + 65));
            } else {
                sb.append((char) (v + 48));
            }
        }
        Log2.logIf(16, sb.length() != 8, "must not be");
        return pdbName + ":" + sb.toString();
    }

    /**
     * Splits at the last ':' (58), which must be neither the first nor the last character, or -1
     * is returned. The hex suffix is parsed as a long and cast to int, keeping the low 32 bits, so
     * FFFFFFFF becomes -1. A suffix that is not hex throws NumberFormatException.
     */
    public static int parseGuidId(String guid) throws NumberFormatException {
        int i = guid.lastIndexOf(58);
        if (i < 1 || i >= guid.length() - 1) {
            Log2.log(16, "invalid GUID");
            return -1;
        }
        return (int) (Long.parseLong(guid.substring(i + 1), 16) & ~0L);
    }

    /**
     * Uses the same last-colon test as parseGuidId, returning null when it fails. Colons inside
     * the name survive: "a:b:0000001A" gives "a:b".
     */
    public static String getGuidPrefix(String guid) {
        int i = guid.lastIndexOf(58);
        if (i < 1 || i >= guid.length() - 1) {
            Log2.log(16, "invalid GUID");
            return null;
        }
        return guid.substring(0, i);
    }

    /**
     * Reads the 14-byte leading block. wNumRecs is masked to 0 to 65535 so record counts above
     * 32767 stay positive. embedBase defaults to wNumRecs+1, and readExtendedHeader overwrites it
     * for version 3 and up. A read failure is only logged, leaving later fields unchanged.
     */
    private void readPalmDocHeader(ByteBuffer2 bb) {
        try {
            this.wVersion = bb.readShort();
            this.wSpare1 = bb.readShort();
            this.dwStoryLen = bb.readInt();
            this.wNumRecs = bb.readShort() & 65535;
            this.embedBase = this.wNumRecs + 1;
            this.wRecSize = bb.readShort();
            this.wSpare2 = bb.readShort();
            Log2.log(2, "wVersion : " + this.wVersion + ";  dwStoryLen :" + this.dwStoryLen + ";  wNumRecs :" + this.wNumRecs + ";  wRecSize :" + this.wRecSize + ";  wSpare2 :" + this.wSpare2);
        } catch (Exception e) {
            Log2.logException(16, "read error", e);
        }
    }

    /**
     * Reads the 24 bytes counted by HEADER_LEN_V2. encodingIndex is derived before encoding is
     * read, from contentType alone.
     */
    private void readMobiHeader(ByteBuffer2 bb) {
        try {
            this.magic = bb.readInt();
            this.hsize = bb.readInt();
            this.contentType = bb.readInt();
            this.encodingIndex = toEncodingIndex(this.contentType);
            this.encoding = bb.readInt();
            this.randomId = bb.readInt();
            this.version = bb.readInt();
            Log2.log(2, "magic : " + this.magic + ";  hsize :" + this.hsize + ";  type :" + this.type + ";  content_type :" + this.contentType + ";  encoding :" + this.encoding + ":" + this.encoding + ";  random_id :" + this.randomId + ";  version :" + this.version);
        } catch (Exception e) {
            Log2.logException(16, "read error", e);
        }
    }

    /**
     * Reads the 92 bytes that bring hsize to 116, then decodes the title out of the same record.
     */
    private void readExtendedHeader(ByteBuffer2 bb) {
        try {
            this.indexIdx = bb.readInt();
            this.indexFlags = bb.readInt();
            this.indexNameOffset = bb.readInt();
            this.indexHeaderCount = bb.readInt();
            this.indexRecordCount = bb.readInt();
            this.indexEntryCount = bb.readInt();
            this.indexCodepage = bb.readInt();
            this.indexLanguage = bb.readInt();
            this.indexOrdt1 = bb.readInt();
            this.indexOrdt2 = bb.readInt();
            this.indexTotal = bb.readInt();
            this.titleOffset = bb.readInt();
            this.titleLength = bb.readInt();
            this.languageCode = bb.readInt();
            this.inputLanguage = bb.readInt();
            this.outputLanguage = bb.readInt();
            // Packs the low bytes of the two language fields when an index is present.
            if (this.indexIdx != -1) {
                this.sizeCode = (short) 0;
                // Only when the top bit of inputLanguage is clear; otherwise sizeCode stays 0.
                // Example: inputLanguage 9 and outputLanguage 4 give (9 << 8) | 4 = 2308.
                if (this.inputLanguage >>> 31 == 0) {
                    this.sizeCode = (short) (this.inputLanguage & 255);
                    this.sizeCode = (short) ((this.sizeCode << 8) | (this.outputLanguage & 255));
                }
            } else {
                this.sizeCode = (short) -1;
            }
            this.minVersion = bb.readInt();
            this.embedBase = bb.readInt();
            this.huffmanDic = bb.readInt();
            this.huffmanDicLen = bb.readInt();
            this.huffmanAbsTable = bb.readInt();
            this.huffmanTableLen = bb.readInt();
            this.extraFlags = bb.readInt();
            Log2.log(2, "Index :" + this.indexIdx + " " + this.indexFlags + " " + this.indexNameOffset + " " + this.indexHeaderCount + " " + this.indexRecordCount + " " + this.indexEntryCount + " " + this.indexCodepage + " " + this.indexLanguage + " " + this.indexOrdt1 + " " + this.indexOrdt2 + " " + this.indexTotal);
            Log2.log(2, "titleOffset :" + this.titleOffset + ";  title_len :" + this.titleLength + ";  title :" + this.title + "; minVersion:" + this.minVersion + "; embedBase:" + this.embedBase);
            Log2.log(2, "Huffman : hufdic : " + this.huffmanDic + ";  hufdiclen :" + this.huffmanDicLen + ";  absTable :" + this.huffmanAbsTable + "; tableLen:" + this.huffmanTableLen);
            // The bound is the whole record length, so titleOffset is taken from the record start.
            // Writing it as offset > length - titleLength avoids the int overflow that offset +
            // titleLength could hit. An unsupported encoding or a bad range keeps the database
            // name as the title.
            if (this.titleOffset < 0 || this.titleLength < 0 || this.titleOffset > this.headerLength - this.titleLength) {
                Log2.log(16, "title outside of header record");
            } else if (this.encoding == 65001) {
                this.title = bb.readUtf8(this.titleOffset, this.titleLength);
            } else if (this.encoding == 1252) {
                this.title = bb.readCp1252(this.titleOffset, this.titleLength);
            } else {
                Log2.log(16, "encoding non supported");
            }
            // An empty decoded title falls back to the database name.
            if (this.title.length() == 0) {
                this.title = this.pdbName;
            }
            this.title = EntityDecoder.decodeEntities(this.title);
            Log2.log(2, "New big title :" + this.title);
        } catch (Exception e) {
            Log2.logException(16, "read error", e);
        }
    }

    /**
     * Reads the 32-byte key and 15 ints, 92 bytes, which brings hsize to 208.
     */
    private void readFfv4Header(ByteBuffer2 bb) {
        try {
            this.voucherKey = bb.readBytes(32);
            this.idxSlaves = bb.readInt();
            this.voucherOffset = bb.readInt();
            this.voucherTableLen = bb.readInt();
            this.voucherLen = bb.readInt();
            this.ffv4Field8 = bb.readInt();
            this.ffv4Field9 = bb.readInt();
            this.ffv4Field10 = bb.readInt();
            this.ffv4Field11 = bb.readInt();
            this.flowCount = bb.readInt();
            this.ffv4Field13 = bb.readInt();
            this.ffv4Field14 = bb.readInt();
            this.ffv4Field15 = bb.readInt();
            this.ffv4Field16 = bb.readInt();
            this.ffv4Field17 = bb.readInt();
            this.ffv4Field18 = bb.readInt();
            Log2.log(2, "FFV4: idx_slaves :" + this.idxSlaves + "; voucherOffset :" + this.voucherOffset + "; voucher_tblen :" + this.voucherTableLen + "; voucher_len :" + this.voucherLen + "; flow_count :" + this.flowCount);
        } catch (Exception e) {
            Log2.logException(16, "read error", e);
        }
    }

    /**
     * Four ints, the 16 bytes between 208 and 224.
     */
    private void readFfv5Header(ByteBuffer2 bb) {
        try {
            this.ffv5Field1 = bb.readInt();
            this.ffv5Field2 = bb.readInt();
            this.ffv5Field3 = bb.readInt();
            this.ffv5Field4 = bb.readInt();
        } catch (Exception e) {
            Log2.logException(16, "read error", e);
        }
    }

    /**
     * Four bytes, 224 to 228; values outside 0 to 7 are logged but still kept.
     */
    private void readTrailingTypes(ByteBuffer2 bb) {
        try {
            this.trailingByteTypes = bb.readInt();
            Log2.logIf(16, this.trailingByteTypes < 0 || this.trailingByteTypes > 7, "Wrong trailingByteTypes");
        } catch (Exception e) {
            Log2.logException(16, "read error", e);
        }
    }

    /**
     * Four bytes, 228 to 232, read only when hsize reaches 232.
     */
    private void readFfv6Header(ByteBuffer2 bb) {
        try {
            this.ffv6Index = bb.readInt();
            Log2.log(2, "header FFV6, idx=" + this.ffv6Index);
        } catch (Exception e) {
            Log2.logException(16, "read error", e);
        }
    }

    /**
     * Sixteen bytes, 232 to 248, read only for version 8 and up with hsize 248 or more.
     */
    private void readFfv8Header(ByteBuffer2 bb) {
        try {
            this.ffv8Field1 = bb.readInt();
            this.ffv8Field2 = bb.readInt();
            this.ffv8Field3 = bb.readInt();
            this.ffv8Field4 = bb.readInt();
        } catch (Exception e) {
            Log2.logException(16, "read error", e);
        }
    }

    /**
     * Called only after the caller has checked that offcur bytes remain in the record.
     */
    private void readRawTail(ByteBuffer2 bb, int offcur) {
        try {
            this.rawHeaderTail = bb.readBytes(offcur);
        } catch (Exception e) {
            Log2.logException(16, "read error", e);
        }
    }

    /**
     * Writes the leading block and the versioned header at offset in the same order as the
     * constructor reads them. It returns the position after the last byte, or -1 if the buffer
     * runs out. After each section it stops once offset+hsize+16 bytes are covered. Otherwise, if
     * that section is the last for the version, it appends rawHeaderTail.
     */
    public int writeHeader(byte[] bufHeader, int offset) {
        Log2.logIf(16, this.version < 2, "Header write supported for FFV >= 2");
        ByteBuffer2 bb = new ByteBuffer2(bufHeader, true);
        bb.skip(offset);
        try {
            bb.writeShort(this.wVersion);
            bb.writeShort(this.wSpare1);
            bb.writeInt(this.dwStoryLen);
            bb.writeShort((short) (this.wNumRecs & 65535));
            bb.writeShort(this.wRecSize);
            bb.writeShort(this.wSpare2);
            bb.writeShort(this.wSpare3);
            bb.writeInt(this.magic);
            bb.writeInt(this.hsize);
            bb.writeInt(this.contentType);
            bb.writeInt(this.encoding);
            bb.writeInt(this.randomId);
            bb.writeInt(this.version);
            // Example: version 2, hsize 24, offset 0: position 40 equals 0+24+16, so the write
            // stops here.
            if (offset + this.hsize + 16 <= bb.getPosition()) {
                return bb.getPosition();
            }
            // Example: version 2 with hsize 40 reaches only 40 of 56 bytes, so the 16-byte tail
            // kept from parsing fills the rest.
            if (this.version == 2) {
                bb.writeBytes(this.rawHeaderTail);
                return bb.getPosition();
            }
            bb.writeInt(this.indexIdx);
            bb.writeInt(this.indexFlags);
            bb.writeInt(this.indexNameOffset);
            bb.writeInt(this.indexHeaderCount);
            bb.writeInt(this.indexRecordCount);
            bb.writeInt(this.indexEntryCount);
            bb.writeInt(this.indexCodepage);
            bb.writeInt(this.indexLanguage);
            bb.writeInt(this.indexOrdt1);
            bb.writeInt(this.indexOrdt2);
            bb.writeInt(this.indexTotal);
            bb.writeInt(this.titleOffset);
            bb.writeInt(this.titleLength);
            bb.writeInt(this.languageCode);
            bb.writeInt(this.inputLanguage);
            bb.writeInt(this.outputLanguage);
            bb.writeInt(this.minVersion);
            bb.writeInt(this.embedBase);
            bb.writeInt(this.huffmanDic);
            bb.writeInt(this.huffmanDicLen);
            bb.writeInt(this.huffmanAbsTable);
            bb.writeInt(this.huffmanTableLen);
            bb.writeInt(this.extraFlags);
            // Example: version 3, hsize 116, offset 0: position 132 equals 116+16 and the write
            // ends.
            if (offset + this.hsize + 16 <= bb.getPosition()) {
                return bb.getPosition();
            }
            if (this.version == 3) {
                bb.writeBytes(this.rawHeaderTail);
                return bb.getPosition();
            }
            bb.writeBytes(this.voucherKey);
            bb.writeInt(this.idxSlaves);
            bb.writeInt(this.voucherOffset);
            bb.writeInt(this.voucherTableLen);
            bb.writeInt(this.voucherLen);
            bb.writeInt(this.ffv4Field8);
            bb.writeInt(this.ffv4Field9);
            bb.writeInt(this.ffv4Field10);
            bb.writeInt(this.ffv4Field11);
            bb.writeInt(this.flowCount);
            bb.writeInt(this.ffv4Field13);
            bb.writeInt(this.ffv4Field14);
            bb.writeInt(this.ffv4Field15);
            bb.writeInt(this.ffv4Field16);
            bb.writeInt(this.ffv4Field17);
            bb.writeInt(this.ffv4Field18);
            if (offset + this.hsize + 16 <= bb.getPosition()) {
                return bb.getPosition();
            }
            if (this.version == 4) {
                bb.writeBytes(this.rawHeaderTail);
                return bb.getPosition();
            }
            bb.writeInt(this.ffv5Field1);
            bb.writeInt(this.ffv5Field2);
            bb.writeInt(this.ffv5Field3);
            bb.writeInt(this.ffv5Field4);
            if (offset + this.hsize + 16 <= bb.getPosition()) {
                return bb.getPosition();
            }
            if (this.version == 5) {
                bb.writeBytes(this.rawHeaderTail);
                return bb.getPosition();
            }
            bb.writeInt(this.trailingByteTypes);
            // Mirrors the parse: the 4-byte index field is written only when hsize reaches 232.
            if (this.hsize >= HEADER_LEN_V7) {
                bb.writeInt(this.ffv6Index);
            }
            if (offset + this.hsize + 16 <= bb.getPosition()) {
                return bb.getPosition();
            }
            // A version 6 or 7 header of 228 or 232 bytes has already returned above; a larger one
            // is completed from the kept tail.
            if (this.version == 6 || this.version == 7) {
                bb.writeBytes(this.rawHeaderTail);
                return bb.getPosition();
            }
            bb.writeInt(this.ffv8Field1);
            bb.writeInt(this.ffv8Field2);
            bb.writeInt(this.ffv8Field3);
            bb.writeInt(this.ffv8Field4);
            if (offset + this.hsize + 16 <= bb.getPosition()) {
                return bb.getPosition();
            }
            // Reached only for version 8 and up with space left past 248, so this test always
            // passes and the tail is appended.
            if (offset + this.hsize + 16 > bb.getPosition()) {
                bb.writeBytes(this.rawHeaderTail);
            }
            return bb.getPosition();
        } catch (EOFException e) {
            Log2.logException(16, "Write header error:", e);
            return -1;
        }
    }

    /**
     * Tests bit 1024, the OPTION_1024 value, of the extra flags read in the version 3 section.
     */
    public boolean hasExtraFlag() {
        return (this.extraFlags & 1024) != 0;
    }
}
