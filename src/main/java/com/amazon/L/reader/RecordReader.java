/*
 * Parses a block of typed, length-prefixed records from a byte array into ExthRecord objects.
 * parseRecords calls readIndex to check the block header's magic value and record count, then
 * walks the records with skipRecord. Each record is bounds-checked with checkRange before
 * readRecord copies its payload and, for listed types, decodes it as text. All integers are read
 * big-endian by readInt, and getRecords returns the array from the last parseRecords call.
 */
package com.amazon.L.reader;

import com.amazon.ebook.mobi.BookException;
import com.amazon.ebook.mobi.ExthRecord;
import com.app.core.log.Logger2;
import java.io.UnsupportedEncodingException;

public class RecordReader {
    /**
     * Bytes in the block header: three 4-byte ints that readIndex reads as magic, length and
     * record count.
     */
    private static final int HEADER_SIZE = 12;
    
    /**
     * Bytes in each record's type-and-length prefix. It is also the smallest legal record length,
     * which is why readIndex divides by it to bound the count.
     */
    private static final int FIELD_PAIR_SIZE = 8;
    
    private static final int MAGIC = 1163416648;
    
    /**
     * Null until parseRecords runs, and an empty array when the block reports zero records.
     */
    private ExthRecord[] records;
    
    /**
     * Each pass first steps over the previous item and then reads one record. On the first pass
     * skipRecord sees the magic at headerOffset and jumps 12 bytes past the header; on later
     * passes it jumps by the previous record's length field. Example: a header at 0 and a first
     * record of length 20 put record one at 12 and record two at 32.
     */
    public void parseRecords(final byte[] bytes, int headerOffset, final int encoding) throws BookException {
        final RecordTable table = readIndex(bytes, headerOffset, encoding);
        if (table.recordCount > 0) {
            this.records = new ExthRecord[table.recordCount];
            int offset = headerOffset;
            for (int index = 0; index < table.recordCount; ++index) {
                // The checks before and after skipRecord ensure 8 bytes exist for the readInt
                // calls at that offset.
                checkRange(bytes, offset, FIELD_PAIR_SIZE);
                offset = skipRecord(bytes, offset);
                checkRange(bytes, offset, FIELD_PAIR_SIZE);
                final int length = readInt(bytes, offset + 4);
                // A length below 8 would give readRecord a negative payload size, and a length of
                // 0 would leave the next skipRecord on the same offset.
                if (length < FIELD_PAIR_SIZE) {
                    throw new BookException("Invalid file format");
                }
                // Confirms the whole record, prefix included, fits inside the array before it is
                // copied.
                checkRange(bytes, offset, length);
                this.records[index] = readRecord(bytes, offset, table.encoding);
            }
        }
        else {
            this.records = new ExthRecord[0];
        }
    }
    
    public ExthRecord[] getRecords() {
        return this.records;
    }
    
    /**
     * Compares offset against bytes.length - length rather than adding offset + length, so large
     * values cannot overflow. Example: with 20 bytes, offset 16 and length 8 throw because 16 >
     * 12.
     */
    private static void checkRange(final byte[] bytes, final int offset, final int length) throws BookException {
        if (offset < 0 || length < 0 || offset > bytes.length - length) {
            throw new BookException("Invalid file format");
        }
    }
    
    /**
     * The encoding passes through unchanged into the returned table; only the magic and the record
     * count are validated.
     */
    private static RecordTable readIndex(final byte[] bytes, final int offset, final int encoding) throws BookException {
        final RecordTable table = new RecordTable();
        table.encoding = encoding;
        final Header header = new Header();
        checkRange(bytes, offset, HEADER_SIZE);
        header.magic = readInt(bytes, offset);
        header.length = readInt(bytes, offset + 4);
        header.recordCount = readInt(bytes, offset + 8);
        if (header.magic != MAGIC) {
            Logger2.log(Logger2.LEVEL_ERROR, "Invalid file format for metadata");
            throw new BookException("Invalid file format");
        }
        // Each record needs at least 8 bytes, so the count cannot exceed the bytes after the
        // header divided by 8. Example: 100 bytes with the header at 0 allow at most (100 - 0 -
        // 12) / 8 = 11 records.
        if (header.recordCount < 0 || header.recordCount > (bytes.length - offset - HEADER_SIZE) / FIELD_PAIR_SIZE) {
            throw new BookException("Invalid file format");
        }
        table.recordCount = header.recordCount;
        return table;
    }
    
    /**
     * Expects the offset and length already validated by parseRecords. The payload is the length
     * minus the 8-byte prefix.
     */
    private static ExthRecord readRecord(final byte[] bytes, final int offset, final int encoding) {
        final RecordInfo info = new RecordInfo();
        info.type = readInt(bytes, offset);
        info.length = readInt(bytes, offset + 4);
        final ExthRecord record = new ExthRecord(new byte[info.length - FIELD_PAIR_SIZE], info.type);
        System.arraycopy(bytes, offset + FIELD_PAIR_SIZE, record.getData(), 0, record.getData().length);
        // These type codes and the 500 to 599 range below are decoded as text: encoding code 1252
        // selects Windows-1252 and any other value selects UTF-8. If Windows-1252 is unsupported,
        // ISO-8859-1 is tried; if that also fails, text stays unset. Other types get no text from
        // this method.
        switch (record.getType()) {
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 200:
            case 99:
            case 1:
            case 2:
            case 3: {
                record.binary = false;
                try {
                    record.text = new String(record.getData(), (encoding == 1252) ? "WINDOWS-1252" : "UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    try {
                        record.text = new String(record.getData(), (encoding == 1252) ? "ISO-8859-1" : "UTF-8");
                    }
                    catch (UnsupportedEncodingException ex) {}
                }
                break;
            }
        }
        if (record.getType() >= 500 && record.getType() <= 599) {
            record.binary = false;
            try {
                record.text = new String(record.getData(), (encoding == 1252) ? "WINDOWS-1252" : "UTF-8");
            }
            catch (UnsupportedEncodingException e2) {
                try {
                    record.text = new String(record.getData(), (encoding == 1252) ? "ISO-8859-1" : "UTF-8");
                }
                catch (UnsupportedEncodingException ex2) {}
            }
        }
        return record;
    }
    
    /**
     * Returns the offset just past the item at offset: 12 bytes later for a block header
     * recognised by its magic, otherwise advanced by the record's own length field.
     */
    private static int skipRecord(final byte[] bytes, int offset) {
        if (readInt(bytes, offset) == MAGIC) {
            offset += HEADER_SIZE;
        }
        else {
            final RecordInfo info = new RecordInfo();
            info.type = readInt(bytes, offset);
            info.length = readInt(bytes, offset + 4);
            offset += info.length;
        }
        return offset;
    }
    
    // Reads a big-endian 32-bit integer
    private static int readInt(final byte[] bytes, final int offset) {
        int val = 0;
        // The first line folds two bytes at once, b0 shifted by 8 plus b1, and the next two shifts
        // complete b0<<24 | b1<<16 | b2<<8 | b3. Example: bytes 00 00 01 02 give 0, then 1, then
        // 258.
        val = (val << 8) + ((bytes[offset] & 0xFF) << 8) + (bytes[offset + 1] & 0xFF);
        val = (val << 8) + (bytes[offset + 2] & 0xFF);
        val = (val << 8) + (bytes[offset + 3] & 0xFF);
        return val;
    }
    
    /**
     * Raw header ints as read; only magic and recordCount are checked.
     */
    private static class Header
    {
        public int magic;
        
        public int length;
        
        public int recordCount;
    }
    
    private static class RecordInfo
    {
        public int type;
        
        public int length;
    }
    
    /**
     * getKey returns each constant's integer code. The codes readRecord decodes as text are 1 to
     * 3, 99 to 113, 200 and 500 to 599.
     */
    public enum HxDataKey
    {
        HXDATA_DrmserverID(1),
        HXDATA_CommerceID(2),
        HXDATA_EbookbaseBookID(3),
        HXDATA_EbookbaseDepBookID(4),
        HXDATA_Title(99),
        HXDATA_Author(100),
        HXDATA_Publisher(101),
        HXDATA_Imprint(102),
        HXDATA_Description(103),
        HXDATA_ISBN(104),
        HXDATA_Subject(105),
        HXDATA_PublishingDate(106),
        HXDATA_Review(107),
        HXDATA_Contributor(108),
        HXDATA_Rights(109),
        HXDATA_SubjectCode(110),
        HXDATA_Type(111),
        HXDATA_Source(112),
        HXDATA_ASIN(113),
        HXDATA_VersionNumber(114),
        HXDATA_Sample(115),
        HXDATA_StartReading(116),
        HXDATA_Adult(117),
        HXDATA_RetailPrice(118),
        HXDATA_RetailCurrency(119),
        HXDATA_TSC(120),
        HXDATA_Mobi8StartingRecord(121),
        HXDATA_FixedLayout(122),
        HXDATA_BookType(123),
        HXDATA_OrientationLock(124),
        HXDATA_EmbedRecordCount(125),
        HXDATA_OriginalResolution(126),
        HXDATA_ZeroGutter(127),
        HXDATA_ZeroMargin(128),
        HXDATA_MetadataResourceURI(129),
        HXDATA_OfflineSample(130),
        HXDATA_MetadataRecordOffset(131),
        HXDATA_RegionMagnification(132),
        HXDATA_App_LendingEnabled(150),
        HXDATA_ShortDicName(200),
        HXDATA_CoverRecord(201),
        HXDATA_CoverThumbRecord(202),
        HXDATA_CoverIsFake(203),
        HXDATA_CreatorSoftware(204),
        HXDATA_CreatorMajorVersion(205),
        HXDATA_CreatorMinorVersion(206),
        HXDATA_CreatorBuildNumber(207),
        HXDATA_Watermark(208),
        HXDATA_TamperproofKeys(209),
        HXDATA_FontSignature(300),
        HXDATA_Application_Min(400),
        HXDATA_App_ClippingLimit(401),
        HXDATA_App_PublisherLimit(402),
        HXDATA_App_TTSAllowFlag(404),
        HXDATA_App_OwnershipType(405),
        HXDATA_App_ExpirationTime(406),
        HXDATA_App_MultimediaContentReference(420),
        HXDATA_Locations_Match(450),
        HXDATA_Full_Stroy_Length(451),
        HXDATA_Sample_Start_Location(452),
        HXDATA_Sample_End_Location(453),
        HXDATA_App_CDEContentType(501),
        HXDATA_App_LastUpdateTime(502),
        HXDATA_App_UpdatedTitle(503),
        HXDATA_App_CDEContentKey(504),
        HXDATA_App_AmazonContentReference(505),
        HXDATA_App_TitleLanguage(506),
        HXDATA_App_TitleDisplayDirection(507),
        HXDATA_App_TitlePronunciation(508),
        HXDATA_App_TitleCollation(509),
        HXDATA_App_SecondaryTitle(510),
        HXDATA_App_SecondaryTitleLanguage(511),
        HXDATA_App_SecondaryTitleDirection(512),
        HXDATA_App_SecondaryTitlePronunciation(513),
        HXDATA_App_SecondaryTitleCollation(514),
        HXDATA_App_AuthorLanguage(515),
        HXDATA_App_AuthorDisplayDirection(516),
        HXDATA_App_AuthorPronunciation(517),
        HXDATA_App_AuthorCollation(518),
        HXDATA_App_AuthorType(519),
        HXDATA_App_PublisherLanguage(520),
        HXDATA_App_PublisherDisplayDirection(521),
        HXDATA_App_PublisherPronunciation(522),
        HXDATA_App_PublisherCollation(523),
        HXDATA_App_ContentLanguageTag(524),
        HXDATA_App_PrimaryWritingMode(525),
        HXDATA_App_NCXIngestedBySoftwareVersion(526),
        HXDATA_App_PageProgressionDirection(527),
        HXDATA_App_OverrideKindleFonts(528),
        HXDATA_App_CompressionUpgraded(529),
        HXDATA_SoftHyphensInContent(530),
        HXDATA_App_DictionaryInLanguageTag(531),
        HXDATA_App_DictionaryOutLanguageTag(532),
        HXDATA_App_FontConverted(533),
        HXDATA_App_AmznCreatorInfo(534),
        HXDATA_CreatorBuildTag(535),
        HXDATA_HDMediaContainersInfo(536),
        HXDATA_ResourceContainerFidelity(538),
        HXDATA_HDContainerMimeType(539),
        HXDATA_SampleForSpecialPurpose(540),
        HXDATA_KindletoolOperationInformation(541),
        HXDATA_ContainerID(542),
        HXDATA_AssetType(543),
        HXDATA_Application_Max(599);
        
        private final int key;
        
        private HxDataKey(final int key) {
            this.key = key;
        }
        
        public int getKey() {
            return this.key;
        }
    }
    
    /**
     * Carries the validated record count and the pass-through encoding code from readIndex to
     * parseRecords.
     */
    private static class RecordTable
    {
        int encoding;
        
        int recordCount;
    }
}
