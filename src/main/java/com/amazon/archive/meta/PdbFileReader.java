/*
 * Presents a plain text file as a read-only PDB without converting it on disk. The constructor
 * fixes the record count from the file length, then builds a 32-byte-name header in memory, typed
 * BOOK/MOBI, with 8 bytes per record. Record 0 is a synthesized 40-byte header, and records 1
 * onward are consecutive 4096-byte slices of the file read through a RandomAccessFile. With the
 * UTF-8 code page, each slice is extended past its end to finish a split multibyte character and
 * gets one trailing byte holding how many bytes were added. Callers must call close to release the
 * file.
 */
package com.amazon.archive.meta;

import com.amazon.logging2.Log2;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * pdb file reader
 * conventionnal record classes support
 * 
 * 
 */
public class PdbFileReader implements PdbReader {
    
    /***************************************************************************************\
     *                                                                                     *
     *                                      Constants                                      *
     *                                                                                     *
    \***************************************************************************************/
    
    // Name length, type and creator offsets in the header
    static final int NAME_LENGTH    = 32;
    static final int TYPE_OFFSET    = 60;
    static final int CREATOR_OFFSET = 64;
    
    // Record size
    private static final short RECORD_SIZE = 4096;
    
    // Code page
    public static final int UTF8_CODEPAGE = 65001;
    public static final int CP1252_CODEPAGE = 1252;
    
    /***************************************************************************************\
     *                                                                                     *
     *                                          Data                                       *
     *                                                                                     *
    \***************************************************************************************/
    
    private final RandomAccessFile file;
    /**
     * Decides whether getRecord extends records for UTF-8 and is also written as the text encoding
     * in record 0.
     */
    private final int codepage;
    
    private final byte[] header;
    
    /**
     * Counts record 0 plus one record per started 4096-byte slice: a 10000-byte file gives 9999 /
     * 4096 = 2, plus 1 plus 1, so 4 records (0 to 3).
     */
    private final int recordCount;
    private final int fileLength;
    
    /***************************************************************************************\
     *                                                                                     *
     *                                   Constructor/Destructor                            *
     *                                                                                     *
    \***************************************************************************************/
    
    public PdbFileReader(String filePath, int inCodePage) throws IOException {
        codepage = inCodePage;
        
        file = new RandomAccessFile(filePath, "");
        fileLength = (int)file.length();
        // Must be set before buildHeader runs below, because buildHeader sizes the header with
        // getRecordCount.
        recordCount = (fileLength - 1) / RECORD_SIZE + 1 + 1;
        
        // Only a backslash is treated as a directory separator here.
        String fileName = filePath.substring(filePath.lastIndexOf('\\') + 1);
        
        // Keeps at most the last 37 characters of the name; a 40-character name keeps characters 3
        // to 39, and buildHeader then copies at most 32 bytes.
        header = buildHeader(fileName.substring(Math.max(0, fileName.length() - NAME_LENGTH - 5), fileName.length()));
    }
    
    /***************************************************************************************\
     *                                                                                     *
     *                                     Methods                                         *
     *                                                                                     *
    \***************************************************************************************/
    
    /** Closes the reader */
    public void close() {
        try {
            file.close();
        } catch (IOException ignored) {
        }
    }
    
    /** return the header bytes */
    public byte[] getHeaderBytes() {
        return header;
    }
    
    public int getAttributes() {
        return HeaderParser.readCount(header);
    }
    
    /** 
     * Returns a record
     * Special record 0 needs to be build based on the TXT file
     */
    public byte[] getRecord(int index) {
        // Record 0 is not in the file; it is built on each call.
        if (index == 0)
            return buildPalmHeader();
        try {
            int startOffset = (index - 1) * RECORD_SIZE;
            // Record i covers [(i-1)*4096, i*4096), except the last, which ends at the file
            // length; with 10000 bytes, record 3 reads 8192 to 10000.
            int endOffset = (index < recordCount - 1) ? (index * RECORD_SIZE) : fileLength;
            byte[] data = new byte[endOffset - startOffset];
            file.seek(startOffset);
            file.readFully(data);
            
            // Only UTF-8 records are extended so that no multibyte character is split
            if (codepage != UTF8_CODEPAGE) {
                return data;
            }
            
            // we're reading UTF8 file
            byte lastByte = data[data.length - 1];
            // The byte is sign-extended before the shift, so the result is nonzero only when the
            // high bit is set, that is, when the slice ends inside or at the start of a multibyte
            // character.
            int byteBehind = (lastByte >>> 7);
            int count;
            if (byteBehind != 0) {
                // The file pointer sits at endOffset after readFully, so this counts following
                // continuation bytes (10xxxxxx), stopping at the first other byte or at end of
                // file; e.g. a slice ending in 0xE2 followed by 0x82 0xAC 'A' gives count 2.
                for (count = 0; count <= 4 && endOffset + count < fileLength; count++) {
                    byte readByte = file.readByte();
                    if ((readByte & 0xC0) != 0x80) {
                        break;
                    }
                }
                if (count > 4) {
                    throw new RuntimeException("Invalid UTF-8 doc. at offset" + endOffset);
                }
                
            } else {
                count = 0;
            }
            byte[] excess = new byte[count];
            // The counting loop moved the pointer one byte past the continuation bytes, so it is
            // reset to re-read exactly count bytes.
            file.seek(endOffset);
            file.readFully(excess);
            
            // The result is the slice, the borrowed bytes and one final byte holding count; the
            // next record still starts at index*4096, so the borrowed bytes also open that record.
            byte[] ret = new byte[data.length + count + 1];
            System.arraycopy(data, 0, ret, 0, data.length);
            System.arraycopy(excess, 0, ret, data.length, excess.length);
            ret[data.length + count] = (byte)count;
            
            return ret;
        } catch (IOException e) {
            Log2.logException(2, "InputStreamReadPDB.getRecord", e);
        }
        // Reached only after an IOException has been logged.
        return null;
    }
    
    /** Returns the number of available records */
    public int getRecordCount() {
        return recordCount;
    }
    
    /** Returns the PDB size */
    public int getSize() {
        try {
            // Reads the current length from the file rather than the length cached at
            // construction.
            return (int)file.length();
        } catch (IOException e) {
            return 0;
        }
    }
    
    /**
     * Builds the header of the PDB file
     * @param aInternalDBName is the name of the filename (without the directory)
     */
    private byte[] buildHeader(String aInternalDBName) {
        // Creates a new array
        byte[] header = new byte[54 + 26 + 8 * getRecordCount()];
        
        // Fill the beginning of the header with the filename, on a limited number of characters
        Log2.logIf(16, (aInternalDBName != null) && (aInternalDBName.length() >= NAME_LENGTH), "PDBNAME MUST BE SHORTER THAN 32 LETTERS");
        // Encodes with the platform default charset; the copy stops at 32 bytes, so a longer name
        // is cut.
        byte[] nameBytes = aInternalDBName.getBytes();
        System.arraycopy(nameBytes, 0, header, 0, (nameBytes.length > NAME_LENGTH)? NAME_LENGTH: nameBytes.length);
        
        // Type and creator
        String type = "BOOK";
        String creator = "MOBI";
        // Type and creator sit after the 32-byte name field, at offsets 60 and 64; every other
        // header byte stays zero.
        System.arraycopy(type.getBytes(), 0, header, TYPE_OFFSET, 4);
        System.arraycopy(creator.getBytes(), 0, header, CREATOR_OFFSET, 4);
        
        // All other fields in the header are set to 0
        return header;
    }
    
    //---------------------------------------------------------------------------
    // Build record 0
    
    /**
     * Builds the palm header (record 0) in memory.
     */
    private byte[] buildPalmHeader() {
        // Fields are written big-endian in this order: 2-byte compression, record count, 4-byte
        // text size, 2-byte last record, record size, encryption, unknown1, then 4-byte type, len,
        // version, encoding, uniqueID and nextRecordListID, 40 bytes in total.
        int compression = 1;
        int numRecs = 2;
        int textSize = fileLength;
        int lastRecord = recordCount - 1;
        int recSize = RECORD_SIZE;
        int encryption = 0;
        int unknown1 = 0;
        int type = 0x4d4f4249;
        int len = 24;
        int version = 3;
        int textEncoding = codepage;
        int uniqueID = -1;
        int nextRecordListID = numRecs;
        int pos = 0;
        byte[] buf = new byte[40];
        buf[pos++] = (byte)(compression >> 8);
        buf[pos++] = (byte)(compression & 0xFF);
        buf[pos++] = (byte)(numRecs >> 8);
        buf[pos++] = (byte)(numRecs & 0xFF);
        // For a 10000-byte file the text size is written as 00 00 27 10.
        buf[pos++] = (byte)(textSize >> 24);
        buf[pos++] = (byte)((textSize >> 16) & 0xFF);
        buf[pos++] = (byte)((textSize >> 8) & 0xFF);
        buf[pos++] = (byte)(textSize & 0xFF);
        // Only the low 16 bits of the last record index are kept, as they are for the record size.
        buf[pos++] = (byte)((lastRecord >> 8) & 0xFF);
        buf[pos++] = (byte)(lastRecord & 0xFF);
        buf[pos++] = (byte)((recSize >> 8) & 0xFF);
        buf[pos++] = (byte)(recSize & 0xFF);
        buf[pos++] = (byte)(encryption >> 8);
        buf[pos++] = (byte)(encryption & 0xFF);
        buf[pos++] = (byte)(unknown1 >> 8);
        buf[pos++] = (byte)(unknown1 & 0xFF);
        buf[pos++] = (byte)(type >> 24);
        buf[pos++] = (byte)((type >> 16) & 0xFF);
        buf[pos++] = (byte)((type >> 8) & 0xFF);
        buf[pos++] = (byte)(type & 0xFF);
        buf[pos++] = (byte)(len >> 24);
        buf[pos++] = (byte)((len >> 16) & 0xFF);
        buf[pos++] = (byte)((len >> 8) & 0xFF);
        buf[pos++] = (byte)(len & 0xFF);
        buf[pos++] = (byte)(version >> 24);
        buf[pos++] = (byte)((version >> 16) & 0xFF);
        buf[pos++] = (byte)((version >> 8) & 0xFF);
        buf[pos++] = (byte)(version & 0xFF);
        buf[pos++] = (byte)(textEncoding >> 24);
        buf[pos++] = (byte)((textEncoding >> 16) & 0xFF);
        buf[pos++] = (byte)((textEncoding >> 8) & 0xFF);
        buf[pos++] = (byte)(textEncoding & 0xFF);
        // -1 is written as four 0xFF bytes.
        buf[pos++] = (byte)(uniqueID >> 24);
        buf[pos++] = (byte)((uniqueID >> 16) & 0xFF);
        buf[pos++] = (byte)((uniqueID >> 8) & 0xFF);
        buf[pos++] = (byte)(uniqueID & 0xFF);
        buf[pos++] = (byte)(nextRecordListID >> 24);
        buf[pos++] = (byte)((nextRecordListID >> 16) & 0xFF);
        buf[pos++] = (byte)((nextRecordListID >> 8) & 0xFF);
        buf[pos++] = (byte)(nextRecordListID & 0xFF);
        return buf;
    }
    
}
