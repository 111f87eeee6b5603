/*
 * Describes one book file: its header fields, reading position, metadata records and cover images.
 * It can be built in three ways: from the file through a PdbStore, from bytes produced by
 * serialize, or as a placeholder with every number set to NO_VALUE. Loading from the file reads
 * the header record and record 0, and for file version 4 and later also the metadata records. The
 * reading position lives in a separate annotation file: the file constructor reads it from there,
 * and writeBytes writes it there before updating the fields. Each record read opens a reader from
 * the PdbStore and closes it again, so no reader is held between calls.
 */
package com.g.a.layout;

import com.amazon.image.decode.Dimension;
import com.amazon.image.decode.Frame;
import com.amazon.image.decode.ImageDecoder;
import com.amazon.image.decode.ImageSizeReader;
import com.calladex.mobi.BookException;
import com.calladex.mobi.BookFile;
import com.calladex.mobi.BookMetadata;
import com.calladex.mobi.BookRecord;
import com.calladex.mobi.IndexedMetadata;
import com.calladex.mobi.MobiHeader;
import com.app.core.log.Logger2;
import com.g.a.mobi.PdbStore;
import com.g.a.mobi.RecordSource;
import com.g.a.codec.Orderable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BookItem implements Orderable {

    /**
     * Marker for unknown numeric fields, used throughout the placeholder constructor.
     */
    public static final int NO_VALUE = -1;

    private static final int ZERO = 0;

    public static final int TYPE_2 = 2;

    public static final int TYPE_3 = ZERO + 3;

    public static final int TYPE_4 = 4;

    public static final int TYPE_6 = 6;

    /**
     * These bounds define the format-type bands checked by isSpecialFormat (257 to 510) and
     * isTypeThree (513 to 766).
     */
    private static final int PDB_SIZE_256 = 256;


    public static final int TYPE_257 = PDB_SIZE_256 + 1;

    public static final int TYPE_258 = PDB_SIZE_256 + 2;

    public static final int TYPE_259 = PDB_SIZE_256 + 3;

    private static final int PDB_SIZE_511 = PDB_SIZE_256 + PDB_SIZE_256 - 1;

    private static final int PDB_SIZE_512 = PDB_SIZE_256 + PDB_SIZE_256;

    public static final int TYPE_513 = PDB_SIZE_512 + 1;

    public static final int TYPE_514 = PDB_SIZE_512 + 2;

    public static final int TYPE_515 = PDB_SIZE_512 + 3;

    public static final int TYPE_516 = PDB_SIZE_512 + 4;

    public static final int TYPE_517 = PDB_SIZE_512 + 5;

    public static final int TYPE_518 = PDB_SIZE_512 + 6;

    private static final int PDB_SIZE_767 = PDB_SIZE_512 + PDB_SIZE_256 - 1;

    /**
     * Minimum width plus height that loadFrame requires before it decodes an image.
     */
    private static final int PDB_SIZE_90 = 90;

    private final String        fileName;

    private final String         creatorId;

    private final int            version;

    private final String         defaultTitle;

    private int         formatType;

    private final int            recordCount;

    private final int            pageCount;

    private final int            dataOffset;

    private final int            recordAttrs;

    private final int                 blockSize;

    private final short          encoding;

    private final int            imageCount;

    /**
     * pageSize and pageNo hold the reading position. After construction only setPosition changes
     * them, and it also refreshes modTime.
     */
    private int          pageSize;

    private int          pageNo;

    private final int            reserved;

    private final long           createdTime;

    private long           modTime;

    private BookRecord[]         records;

    private              IndexedMetadata metaData                = null;

    private final PdbStore       pdbFactory;

    /**
     * Set to true only at the end of a successful file load; isModified reports it and setLoaded
     * overrides it.
     */
    private boolean              loaded                  = false;

    /**
     * Throws IndexException with unknownCode for a null store or a file that does not open. It
     * throws corruptedCode for a non-MOBI header, a missing record 0, or an OutOfMemoryError while
     * loading. The finally block closes the reader on every path.
     */
    public BookItem(String bookFileName, PdbStore reader)
            throws IndexException {

        RecordSource pdb = null;

        if (reader == null) {
            Logger2.log(Logger2.LEVEL_ERROR,
                    "BookItem constructor called with a null pdbFactory");
            throw new IndexException(IndexException.unknownCode);
        }
        fileName    = bookFileName;
        pdbFactory  = reader;

        try {
            pdb = reader.openReader(fileName);
            if (pdb == null) {
                Logger2.log(Logger2.LEVEL_ERROR, "BookItem constructor: getReadPDB("
                                + fileName + ")returns null");
                throw new IndexException(IndexException.unknownCode);
            }

            // The header record is checked before record 0 is read, so a non-MOBI file fails
            // without further reads.
            if (!MobiHeader.isMobiHeader(pdb.readHeaderRecord())) {
                resetStateAfterFailure();
                if (pdb != null) {
                    pdb.close();
                }
                throw new IndexException(IndexException.corruptedCode);
            }

            byte[] record0 = pdb.readRecord(0);
            if (record0 == null) {
                Logger2.log(Logger2.LEVEL_ERROR, "GetRecord 0 failed");
                resetStateAfterFailure();
                if (pdb != null) {
                    pdb.close();
                }
                throw new IndexException(IndexException.corruptedCode);
            }
            MobiHeader header = new MobiHeader(pdb.readHeaderRecord(), record0, false);

            creatorId   = header.pdbName;
            version     = header.uniqueId;
            defaultTitle        = header.getTitle();
            formatType  = header.contentType;

            recordCount = header.palmSpare2;
            pageCount   = header.storyLength;
            dataOffset  = pdb.getRecordCount();
            recordAttrs = header.embedBase;
            blockSize   = header.modificationDate;
            encoding    = header.shortFlags;
            imageCount  = header.headerIndex;

            // The reading position comes from the separate annotation file keyed by creatorId and
            // version, not from the book header.
            MobiAnnotationFile resource = new MobiAnnotationFile(pdbFactory, fileName,
                                                        creatorId, version);
            pageNo      = resource.getFirstOffset();
            pageSize    = resource.getSecondOffset();

            reserved    = -1;
            // Creation time is taken from the book file itself. Modification time comes from the
            // name that getType returns, the same source refreshTimestamp uses later.
            createdTime = reader.getModifiedTime(fileName);
            modTime     = reader.getModifiedTime(reader.getType(fileName));

            // Metadata records exist only from file version 4. Older files, and files whose
            // metadata fails to parse, get an empty record array and new empty metadata, so
            // records and metaData are not null on those paths.
            if (header.fileVersion >= 4) {
                try {
                    BookFile book = new BookFile();

                    book.loadRecords(header, record0);
                    metaData = (IndexedMetadata) book.buildMetadata();
                    records = book.getRecords();

                    Logger2.logIf(Logger2.LEVEL_DEBUG,
                            book.getRecords() == null,
                            "No extra header data in this book.");
                    Logger2.logIf(Logger2.LEVEL_DEBUG,
                            book.getRecords() != null,
                            "Metadata now loaded into MetaDataCollection.");

                } catch (BookException bookExc) {
                    Logger2.logException(Logger2.LEVEL_ERROR,
                            "ExtraHeaderData exception raised.", bookExc);
                    records = new BookRecord[ZERO];
                    metaData = new IndexedMetadata();
                }
            } else {
                Logger2.log(Logger2.LEVEL_DEBUG,
                        "No extra header data in this book. (FFV < 4)");
                records = new BookRecord[ZERO];
                metaData = new IndexedMetadata();
            }

        } catch (OutOfMemoryError error) {
            if (pdb != null) {
                pdb.close();
            }
            Logger2.logException(Logger2.LEVEL_ERROR,
                    "Out of memory--> not a PDB formatted file", error);
            resetStateAfterFailure();
            throw new IndexException(IndexException.corruptedCode);

        } finally {
            if (pdb != null) {
                pdb.close();
            }
        }
        loaded = true;

        return;
    }

    /**
     * Reads the fields in exactly the order serialize writes them: UTF, UTF, int, UTF, six ints, a
     * short, four ints, two longs, then the records. A change to either method must be mirrored in
     * the other. Metadata is rebuilt from the records instead of being stored, and loaded stays
     * false.
     */
    public BookItem(byte[] serializedBook, PdbStore reader) throws IOException {

        ByteArrayInputStream bis = new ByteArrayInputStream(serializedBook);
        DataInputStream dis = new DataInputStream(bis);

        fileName    = dis.readUTF();
        creatorId   = dis.readUTF();
        version     = dis.readInt();
        defaultTitle        = dis.readUTF();
        formatType  = dis.readInt();
        recordCount = dis.readInt();
        pageCount   = dis.readInt();
        dataOffset  = dis.readInt();
        recordAttrs = dis.readInt();
        blockSize   = dis.readInt();
        encoding    = dis.readShort();
        imageCount  = dis.readInt();
        pageSize    = dis.readInt();
        pageNo      = dis.readInt();
        reserved    = dis.readInt();
        createdTime = dis.readLong();
        modTime     = dis.readLong();

        records = BookFile.readRecords(dis);

        metaData = BookFile.parseMetadata(records);
        pdbFactory = reader;
    }

    /**
     * Writes the byte layout that the byte-array constructor reads back; pageSize comes before
     * pageNo in both.
     */
    byte[] serialize() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        dos.writeUTF(fileName);
        dos.writeUTF(creatorId);
        dos.writeInt(version);
        dos.writeUTF(defaultTitle);
        dos.writeInt(formatType);
        dos.writeInt(recordCount);
        dos.writeInt(pageCount);
        dos.writeInt(dataOffset);
        dos.writeInt(recordAttrs);
        dos.writeInt(blockSize);
        dos.writeShort(encoding);
        dos.writeInt(imageCount);
        dos.writeInt(pageSize);
        dos.writeInt(pageNo);
        dos.writeInt(reserved);
        dos.writeLong(createdTime);
        dos.writeLong(modTime);

        BookFile.writeRecords(dos, records);

        return bos.toByteArray();
    }

    /**
     * Placeholder with the title ERROR, NO_VALUE numbers, empty records and metadata, and no
     * store. readRecord returns null for it, so cover lookups yield null. refreshTimestamp and
     * setPosition need a store, so they cannot be used on it.
     */
    BookItem(String name) {

        fileName    = name;
        creatorId   = "";
        version     = -1;
        defaultTitle        = "ERROR";
        formatType  = NO_VALUE;

        recordCount = NO_VALUE;
        pageCount   = NO_VALUE;
        dataOffset  = NO_VALUE;
        recordAttrs = NO_VALUE;
        blockSize   = NO_VALUE;
        encoding    = (short) NO_VALUE;
        imageCount  = NO_VALUE;
        pageSize    = NO_VALUE;
        pageNo      = NO_VALUE;
        reserved    = NO_VALUE;
        createdTime = NO_VALUE;
        modTime     = NO_VALUE;

        records      = new BookRecord[ZERO];
        metaData     = new IndexedMetadata();
        loaded       = false;
        pdbFactory   = null;
    }

    /**
     * Leaves formatType at -1, which none of the format checks accept, and replaces records and
     * metadata with empty ones.
     */
    private void resetStateAfterFailure() {
        formatType   = -1;
        records      = new BookRecord[ZERO];
        metaData     = new IndexedMetadata();
    }

    /**
     * The metadata title comes first. The header title, or ERROR for a placeholder, is used when
     * the metadata or its title is null.
     */
    public String getTitle() {
        if (getMetaData() != null && getMetaData().title != null) {
            return getMetaData().title;
        }
        return defaultTitle;
    }

    public String getAuthor() {
        if (getMetaData() != null) {
            return getMetaData().author;
        }
        return null;
    }

    public boolean isCopyProtected() {
        return getMetaData().copyProtected == 1;
    }

    /**
     * True for format types 1 to 3; NO_VALUE and 0 fall outside.
     */
    public boolean isSmallFormat() {
        if (formatType >  ZERO 
                && formatType < TYPE_4) {
            return true;
        }
        return false;
    }

    short getEncoding() {
        return encoding;
    }

    /**
     * Both NO_VALUE and 0 mean no encoding.
     */
    public boolean hasEncoding() {
        return encoding != NO_VALUE && encoding != 0;
    }

    /**
     * True for 257 to 510; 256 and 511 themselves are excluded.
     */
    public boolean isSpecialFormat() {
        if (formatType > PDB_SIZE_256 
                && formatType < PDB_SIZE_511) {
            return true;
        }
        return false;
    }

    /**
     * True for 513 to 766, with both bounds excluded.
     */
    public boolean isTypeThree() {
        if (formatType > PDB_SIZE_512 
                && formatType < PDB_SIZE_767) {
            return true;
        }
        return false;
    }

    public int getDataOffset() {
        return dataOffset;
    }

    /**
     * Joins the metadata authors with the separator between entries; {"A","B"} with ", " gives "A,
     * B". No metadata or no author array gives the empty string.
     */
    public String joinArray(String useSeparator) {

        String ret = "";
        if (getInfo() != null) {
            String[] m = getInfo().authors;
            for (int i = 0; m != null && i < m.length; i++) {
                if (i > ZERO) {
                    ret = ret + useSeparator;
                }
                ret = ret + m[i];
            }
        }
        return ret;
    }

    // rounds the byte length to a page count, at least one page for any content
    public static int calcPageCount(int byteLength) {
        // Adds two quotients, each rounded half up. 3000 gives ((2+1)>>1) + ((1+1)>>1) = 1 + 1 =
        // 2, and 100 gives 0 + 0, which the check below raises to 1. A length of 0 stays 0, and
        // negative lengths are not raised.
        int c = ((byteLength >> 10) + 1) >> 1;
        c += ((byteLength >> 11) + 1) >> 1;

        if ((c <= ZERO) & (ZERO < byteLength)) {
            c = 1;
        }
        return c;
    }

    /**
     * Turns the value from getPageSize into a page count through calcPageCount.
     */
    public int getPageCount() {
        return calcPageCount(getPageSize());
    }

    public int getCurrentPage() {
        return pageNo;
    }

    public int getFormatType() {
        return formatType;
    }

    public String getFileName() {
        return fileName;
    }

    public int getRecordCount() {
        return pageSize;
    }

    /**
     * Opens a new annotation-file handle on every call and returns its thumbnail bytes.
     */
    public byte[] getRawBytes() {
        MobiAnnotationFile m = new MobiAnnotationFile(pdbFactory, fileName,
                creatorId, version);
        return m.getThumbnail();
    }

    public int getPageSize() {
        return pageCount;
    }

    public int getBlockSize() {
        return pageCount;
    }

    /**
     * True only when recordCount is 1 or 2.
     */
    public boolean isReadable() {
        return (recordCount == (ZERO + 1)) 
            || (recordCount == 2);
    }

    public int getVersion() {
        return version;
    }

    public int getFlagsValue() {
        return blockSize;
    }

    /**
     * Builds the key from creatorId and version, the same pair used to open the annotation file.
     */
    public String getKey() {
        return MobiHeader.formatGuidName(creatorId, version);
    }

    void setPosition(int pNo, int pSize) {
        pageSize        = pSize;
        pageNo          = pNo;
        refreshTimestamp();
    }

    /**
     * Writes the position and data to the annotation file first and updates the fields only if
     * that succeeds, so a failed write leaves the in-memory position unchanged.
     */
    public boolean writeBytes(int pNo, int pSize, byte[] data) {
        MobiAnnotationFile mobiFile  = new MobiAnnotationFile(pdbFactory, fileName, creatorId,
                                                     version);

        boolean paramsWritten = mobiFile.updateHeader(pNo, pSize, data);

        if (paramsWritten) {
            setPosition(pNo, pSize);
        }

        return paramsWritten;
    }

    public BookRecord[] getResourceRecords() {
        return records;
    }

    IndexedMetadata getMetaData() {
        return metaData;
    }

    public BookMetadata getInfo() {
        return getMetaData();
    }

    /**
     * A primary index of 0 or more counts as a cover, even if that record later proves unreadable
     * or too small to decode.
     */
    public boolean hasCover() {
        if (getMetaData().primaryIndex >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Decodes the primary cover with forceScaling true. It returns null when there is no cover or
     * when the image is below the size threshold.
     */
    public Frame getCoverFrame(ImageDecoder imageDecoder, Dimension maxSize) {
        return loadFrame(imageDecoder, maxSize, getCoverIndex(), true);
    }

    public byte[] getCoverBytes() {
        return readRecord(getCoverIndex());
    }

    /**
     * Looks for a cover in up to two records. With no secondary index or with the fake-cover flag
     * set, it first tries the record at recordAttrs itself. If that yields nothing and a secondary
     * index exists, it uses the secondary index plus recordAttrs. For example, secondary index 2,
     * fake flag 1 and recordAttrs 50 try record 50 and then record 52, so a fake cover is used
     * only as a last resort.
     */
    public Frame findCoverFrame(ImageDecoder imageDecoder,
                                   Dimension maxSize) {
        boolean isFakeCover = getMetaData().fakeCover == 1;
        int pos = getMetaData().secondaryIndex;
        Frame frame = null;

        if (pos < 0 || isFakeCover) {
            Logger2.log(Logger2.LEVEL_DEBUG, 
                    "no defined Cover in the file or a fake one --> try to find it"
                    + " automatically");

            frame = loadFrame(imageDecoder, maxSize, recordAttrs, false);
        }

        if (pos >= 0 && frame == null) {
            Logger2.log(Logger2.LEVEL_DEBUG, 
                        "Return the defined cover");
            Logger2.logIf(Logger2.LEVEL_DEBUG, 
                    isFakeCover, 
                        "which is a fake one (no valid other cover has been found)");

            frame = loadFrame(imageDecoder, maxSize, pos + recordAttrs, false);
        }

        return frame;
    }

    /**
     * Metadata indexes are relative to recordAttrs, so primary index 3 with recordAttrs 100 gives
     * record 103. A negative index gives -1, which readRecord rejects.
     */
    private int getCoverIndex() {
        int coverOffset = getMetaData().primaryIndex;
        return (coverOffset < 0) ? -1 : coverOffset + recordAttrs;
    }

    /**
     * Decodes the record only when width plus height reaches 90, so a 40 by 40 image (sum 80)
     * returns null. forceScaling selects 3 instead of 2 as the decoder's last argument.
     */
    private Frame loadFrame(ImageDecoder imageDecoder, Dimension maxSize,
                            int index, boolean forceScaling) {

        Frame frame = null;
        byte[] rawImage = readRecord(index);
        if (rawImage == null) {
            return null;
        }

        Dimension imageSize = new Dimension();

        // images that are too small are not decoded
        ImageSizeReader.readImageSize(rawImage, imageSize);
        if (imageSize.height + imageSize.width >= PDB_SIZE_90) {
            frame = imageDecoder.decodeScaled(rawImage, maxSize,
                                       forceScaling ? 3 : 2);
        }

        return frame;
    }

    /**
     * Returns null for an index of 0 or below, a missing store, or a reader that fails to open.
     * Otherwise it opens a fresh reader for this one read and closes it before returning.
     */
    private byte[] readRecord(int index) {

        if (index <= 0) {
            return null;
        }

        if (pdbFactory == null) {
            return null;
        }

        RecordSource reader = pdbFactory.openReader(fileName);

        if (reader == null) {
            return null;
        }

        byte[] rawData = null;

        if (index < reader.getCreationTime()) {
            rawData = reader.readRecord(index);
        }

        if (reader != null) {
            reader.close();
        }

        return rawData;
    }

    /**
     * Orders books by title, ignoring case. The argument must be a BookItem or the cast throws
     * ClassCastException.
     */
    public int compareTo2(Object o) {
        return getTitle().toLowerCase().compareTo(
                ((BookItem) o).getTitle().toLowerCase());
    }

    long getCreatedTime() {
        return createdTime;
    }

    long getModifiedTime() {
        return modTime;
    }

    public long getModifiedTimeValue() {
        return getModifiedTime();
    }

    /**
     * Reads modTime again from the store, using the name that getType returns; this needs a
     * non-null pdbFactory.
     */
    public void refreshTimestamp() {
        modTime = pdbFactory.getModifiedTime(pdbFactory.getType(fileName));
    }

    /**
     * Returns the loaded flag, which is true after a successful file load or after
     * setLoaded(true).
     */
    boolean isModified() {
        return loaded;
    }

    void setLoaded(boolean isLoaded) {
        loaded = isLoaded;
    }

    int getImageCount() {
        return imageCount;
    }

    public boolean hasImages() {
        boolean hasImages = false;
        if (imageCount > 0) {
            hasImages = true;
        }
        return hasImages;

    }

    /**
     * Returns the text of the first record whose type is 208, skipping null entries; it returns
     * null when none matches.
     */
    public String getCoverHtml() {
        String cover = null;
        BookRecord[] br = getResourceRecords();
        for (int i = 0; br != null && i < br.length; i++) {
            if (br[i] != null && br[i].getType() == 208) {
                cover = br[i].getText();
                break;
            }
        }
        return cover;
    }

}
