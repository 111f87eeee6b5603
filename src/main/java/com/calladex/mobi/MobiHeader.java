/*
 * Parses and rebuilds record 0 of a Palm database eBook. isMobiHeader checks the type and creator
 * pair at offset 60 of the database header. The byte-array constructor reads name, date, type and
 * creator from an optional database header, then reads record 0 block by block, each block gated
 * by fileVersion and headerLength, and keeps any bytes past the known fields in extraHeaderBytes.
 * writeHeader emits the same blocks in the same order and stops once headerLength plus 16 bytes
 * are out. The static guid helpers build and split "name:8 hex digits" identifiers from pdbName
 * and uniqueId.
 */
package com.calladex.mobi;

import com.g.a.layout.IndexException;
import com.app.core.log.Logger2;
import com.norronex.parser.HtmlEntities;

import java.io.EOFException;
import java.io.IOException;

/**
 * Header of record 0 of a Palm database eBook: the PalmDOC header, followed
 * for Mobipocket books by the MOBI header and its version-dependent
 * extensions. The header can be read from and written back to a buffer.
 */

 public class MobiHeader {

    /**
     * Accepts only the two type/creator pairs listed below, read as two ints from offsets 60 and
     * 64. Any other pair returns false, and a buffer too short to reach offset 68 turns the read
     * failure into a corrupted IndexException rather than returning false.
     */
    public static boolean isMobiHeader(byte[] book) throws IndexException {
        ByteReader reader = new ByteReader(book,true);
        // type and creator of the Palm database header, at offset 60

        int ffv = 0; int mobiType = 0;

        try {
            reader.skip(60);
            ffv = reader.readInt();
            mobiType =reader.readInt();
        } catch(IOException e) {
            throw new IndexException(IndexException.corruptedCode);
        }

        if ( (ffv == 1112493899 && mobiType == 1297039945) || // BOOK+MOBI
             (ffv == 1413830772 && mobiType == 1380270436) ) // TEXt+REAd
            return true;

        return false;
    }

    /**
     * Creates a header from the given PalmDOC and MOBI field values.
     */
 	public MobiHeader(short palm_version,int story_len, int num_recs, short rsize, short spare2, int msize,
            int num_encrypted, int rId, int ffv) throws IndexException {
        // Builds a header from values rather than bytes, so every field the byte reader would fill
        // is given a default here. Unset record and offset fields use -1, matching UNSET_VALUE,
        // which readExtendedHeader tests before building shortFlags. Only ffv 2, 3 and 4 are
        // accepted; each picks the header length that ends at that version's last field block, for
        // example ffv 3 gives 116.
        palmVersion = palm_version;
        storyLength = story_len;
        recordCount = num_recs;
        recordSize = rsize;
        palmSpare2 = spare2;
        mobiMagic = MOBI_MAGIC; // always "MOBI".
        switch(ffv) {
            case FFV_2:  headerLength = HEADER_SIZE_V2; break;
            case FFV_3:  headerLength = HEADER_SIZE_V3; break;
            case 4:  headerLength = HEADER_SIZE_V4; break;
            default: throw new IndexException(IndexException.bookNotSupportedCode);
        }

        contentType = msize;
        textEncoding = num_encrypted;
        uniqueId = rId;
        fileVersion = ffv;

        // All eleven index records start unset so a header written at ffv 3 or 4 carries -1 in
        // each slot.
        firstIndexRecord = -1;
        secondIndexRecord = -1;
        thirdIndexRecord = -1;
        fourthIndexRecord = -1;
        fifthIndexRecord = -1;
        sixthIndexRecord = -1;
        seventhIndexRecord = -1;
        eighthIndexRecord = -1;
        ninthIndexRecord = -1;
        tenthIndexRecord = -1;
        eleventhIndexRecord = -1;
        titleOffset = -1;
        titleLength = 0;
        title = "";
        reserved1 = 0;
        extendedFlagsHigh = 0;
        extendedFlagsLow = 0;
        minVersion=4;
        embedBase=0;
        huffmanDictOffset = -1;
        huffmanDictLength = -1;
        huffmanTableOffset = -1;
        huffmanTableLength = -1;
        reserved3 = 0;
        // 32 zero bytes, the same width readFfv4Fields reads, so writeHeader emits a full ident
        // block.
        voucherIdent = new byte[32];
        slaveIndexOffset = -1;
        voucherOffset = 0;
        voucherTableLength = -1;
        voucherLength = -1;
        reserved4 = 0;
        reserved5 = 0;
        reserved6 = 0;
        reserved7 = -1;
        flowCount = -1;
        reserved8 = -1;
        reserved9 = 0;
        reserved10 = -1;
        reserved11 = 0;
        reserved12 = -1;
        reserved13 = 0;
        headerIndex = -1;

    }

	public MobiHeader(byte[] palm_header,byte[] book, boolean compressed) throws IndexException {
		        
        // The database header is optional. Without it, type and creator default to the BOOK/MOBI
        // pair, so record 0 is always parsed as a MOBI header and pdbName stays null.
        if (palm_header != null) {
            ByteReader reader = new ByteReader(palm_header, true);
            try {
                // The name field is 32 bytes, then 8 skipped bytes put modificationDate at offset
                // 40. Skipping 16 more puts type at 60 and creator at 64, the same offsets
                // isMobiHeader checks.
                pdbName = reader.readFixedString(32); pdbName=pdbName.trim();
                title = pdbName;
                reader.skip(8);
    			modificationDate = reader.readInt();
    			reader.skip(16);
    			pdbType = reader.readInt();
    			pdbCreator = reader.readInt();
    			reader.skip(4); // remaining
            } catch(IOException e) { throw new IndexException(IndexException.corruptedCode); }
		
    		Logger2.log(2,"pdbName : "+pdbName+";modificationDate :"+modificationDate+";type :"+pdbType+";creator :"+pdbCreator);
        }
        else {
            pdbType = BOOK_TYPE;//BOOK
            pdbCreator = MOBI_MAGIC; //MOBI
        }
		
        ByteReader reader = new ByteReader(book,true);
		if (pdbType == BOOK_TYPE && pdbCreator == MOBI_MAGIC) {
			
			readPdbHeader(reader);
 
			// 40 bytes is the minimum for the reads that follow: 14 PalmDOC bytes, 2 for
			// encryptionType, then the six ints of readMobiHeader (24). A shorter record leaves
			// fileVersion at 0.
			if (book.length >= 40) {

                try {
                    // A missing encryptionType is only logged so parsing still reaches the magic
                    // check, which rejects the record if nothing valid was read.
                    encryptionType = reader.readShort();
                } catch(EOFException e) {
                    Logger2.logException(8, "dummy error", e);
                }
                
				readMobiHeader(reader);
				
				// readMobiHeader swallows read errors, so a failed read leaves mobiMagic at 0 and
				// is rejected here as bad format.
				if (mobiMagic != MOBI_MAGIC)
					throw new IndexException(IndexException.badFormatCode);

				// A header shorter than the 24-byte first block is treated as version 2 whatever
				// version it declares. Otherwise the declared version must have a header long
				// enough for its blocks; for example, version 4 with headerLength 150 is corrupted
				// because the FFV4 block ends at 208.
				if (headerLength < HEADER_SIZE_V2) { // early versions
					fileVersion=FFV_2;
				} else {
					if (fileVersion < FFV_2)
						throw new IndexException(IndexException.badFormatCode);
					else if (fileVersion >= FFV_3 && headerLength < HEADER_SIZE_V3)
						throw new IndexException(IndexException.corruptedCode);
					else if (fileVersion >= 4 && headerLength < HEADER_SIZE_V4)
						throw new IndexException(IndexException.corruptedCode);
					else if (fileVersion >= 6 && headerLength < HEADER_SIZE_V6)
						throw new IndexException(IndexException.corruptedCode);
				}

				if (fileVersion>=FFV_3) {
					readExtendedHeader(reader);
				}

				if (fileVersion >= 4) {
					readFfv4Fields(reader);
				}

				// Version 5 headers carry the four extra ints only when at least 224 bytes long.
				// writeHeader applies the same test so a header written back has the same layout.
				if (fileVersion >= 6 || (fileVersion==5 && headerLength >= HEADER_SIZE_V5)) {
					readFfv5Fields(reader);
				}

				if (fileVersion >= 6) {
						readTrailingByteTypes(reader);
				}

				if (fileVersion >= 6 && headerLength >= HEADER_SIZE_V6_INDEX) {
						readIndexRecord(reader);
				}

				// The MOBI header starts after 16 bytes of PalmDOC fields and headerLength counts
				// from the magic, so the header ends at headerLength + 16. Example: version 6 with
				// headerLength 264 stops known fields at 232 + 16 = 248, leaving 32 bytes kept in
				// extraHeaderBytes for writeHeader.
				int toSkip = headerLength + 16 - reader.getPosition();
				Logger2.logIf(8,toSkip<0,"error in header reading");
				if (toSkip > 0) {
					// Extra bytes are kept only if the record actually holds them; otherwise the
					// claimed length is only logged and nothing is stored.
					if (toSkip <= book.length - reader.getPosition()) {
						readExtraBytes(reader, toSkip);
					} else {
						Logger2.log(8, "header length exceeds record size");
					}
				}
				Logger2.logIf(8,
						headerLength + 16 - reader.getPosition() != 0,
						"Bug in the reading of the Mobipocket header record");
			} else {
				// recognized as mobi but file is not well formed
				fileVersion = 0; // unknown format
			}

        } else if (pdbType == 0x54455874 && pdbCreator == 0x52454164) { //TEXt / REAd

			// A record longer than 166 bytes whose byte at offset 150 is 0x0E is read as version 1
			// with content type 2. Records under 14 bytes cannot hold the PalmDOC fields
			// readPdbHeader reads (2+2+4+2+2+2) and are rejected.
			if (book.length > 166 && reader.byteAt(150) == 0x0E) {
				readPdbHeader(reader);
				fileVersion = 1;
				contentType = 2; //PalmDoc
			} else if (book.length < 14) {
				throw new IndexException(IndexException.palmDocWrongFormatCode);

			} else {
                readPdbHeader(reader);
                // For other TEXt/REAd records, palmSpare2 decides: 1 gives version 1 and content
                // type 2, anything else gives version 0 and content type 3, which maps to content
                // index 0.
                if (palmSpare2 == 1) {
                    fileVersion = 1;
                    contentType = 2;
                } else {
				    fileVersion = 0; // just text.
                    contentType = 3;
                }
			}
            contentIndex = mapContentType(contentType);
        } else {
			throw new IndexException(IndexException.badFormatCode);
		}
        
		Logger2.log(2,"    This book was FFV :"+fileVersion+"\n" );
	}
	
    /**
     * Maps content type 3 to 0, 0x205 (517, the value of MT_MOBI_REG) to 1 and every other type to
     * 2. For example, PalmDoc type 2 yields 2.
     */
    public int mapContentType(int type) {
        if (type == 3)
            return 0;
        else if (type == 0x205)
            return 1;
        else
            return 2;
    }

    public int getContentIndex() { return contentIndex; }

    public void setContentIndex(int type) { contentIndex=type; }
	
	/**
	 * True unless either fileVersion or minVersion is 1.
	 */
	public boolean isStandard() {
		return (fileVersion != 1 && minVersion != 1); 
	}
	
    public String getTitle() { return title; }
    public String getIdentString() {
        // Returns the string read from the 32-byte voucherIdent, trimmed, or "" when no ident was
        // read or set.
        if (voucherIdent == null)
            return "";
        return ByteReader.readCString(voucherIdent,0, -1).trim();
    }

    public int getStoryLength() { return storyLength; }

     public String getUniqueName() {
         return formatGuidName(pdbName, uniqueId);
     }

     /**
      * Generate an appropriate Name/Guid ID for the given
      *  pdbName and Id.
      */
     public static String formatGuidName(String pdbName, int id) {
         // Emits the id as exactly eight uppercase hex digits, high nibble first, using unsigned
         // shifts so negative ids work. Example: id 0x1A2B3C4D and name "Book" give
         // "Book:1A2B3C4D"; id -1 gives "FFFFFFFF"; id 255 gives "000000FF".
         StringBuffer name = new StringBuffer();
         for (int s = 28; s >= 0; s -= 4) {
             int b = ( id >>> s) & 0x0F;
             name.append((char)(b <10? '0'+b : 'A'+(b-10)));
         }
         Logger2.logIf(8,name.length() != 8,"must not be");
         return pdbName +':'+name.toString();
     }

     /**
      * Parse the guid value from Name:ID given by formatGuidName
      */
     public static int parseGuidValue(String nameGuid)
             throws NumberFormatException {
         // Unzip uniqueId from the given parameter.
         int index = nameGuid.lastIndexOf(':');
         // The last colon splits name from guid, so names may contain colons. Index below 1 means
         // no colon or an empty name, and a colon in last place means an empty guid; both return
         // -1.
         if (index < 1 || index >= nameGuid.length()-1) {
             Logger2.log(8, "invalid GUID");
             return -1;
         } else {
             String guid = nameGuid.substring(index+1);
             // Parsing as a long and masking restores the signed int formatGuidName started from.
             // Example: "FFFFFFFF" parses to 4294967295 and returns -1, the same value used for
             // invalid input. Non-hex digits throw NumberFormatException.
             long uid = Long.parseLong(guid,16);
             return (int)(0xFFFFFFFFL & uid);
         }
     }

     public static String stripGuidSuffix(String nameGuid) {

         // Uses the same validity test as parseGuidValue but returns null on failure. Example:
         // "A:B:0000000F" gives "A:B".
         int index = nameGuid.lastIndexOf(':');
         if (index < 1 || index >= nameGuid.length()-1) {
             Logger2.log(8, "invalid GUID");
             return null;
         } else {
             return nameGuid.substring(0,index);
         }
     }

    // --------------------------------------------------------------------------
    // Palm database header fields
    // --------------------------------------------------------------------------

    public String pdbName;
    public int modificationDate;
    public int pdbType;
    public int pdbCreator;

    // --------------------------------------------------------------------------
    // PalmDOC header fields
    // --------------------------------------------------------------------------

 	public short palmVersion;
	public short palmSpare1;

    /** New uncompressed size */
	public int storyLength;

	public int recordCount;

	public short recordSize;
	public short palmSpare2;

	public short encryptionType;

    // --------------------------------------------------------------------------
    // MOBI header fields
    // --------------------------------------------------------------------------

	public int mobiMagic;
	public int headerLength;
	public int contentType;
    /**
     * Defaults to code page 1252; readMobiHeader overwrites it, and readExtendedHeader decodes the
     * title as 1252 or 65001 (UTF-8).
     */
    public int textEncoding= 1252;
	/**
	 * Stays -1 until readMobiHeader or the value constructor sets it; getUniqueName formats it as
	 * the hex part of the guid name.
	 */
	public int uniqueId = -1;
	public int fileVersion;

    public int firstIndexRecord;
    public int secondIndexRecord;
    public int thirdIndexRecord;
    public int fourthIndexRecord;
    public int fifthIndexRecord;
    public int sixthIndexRecord;
    public int seventhIndexRecord;
    public int eighthIndexRecord;
    public int ninthIndexRecord;
    public int tenthIndexRecord;
    public int eleventhIndexRecord;

    /** The offset of the eBook title in the header record. */
    public int titleOffset;

    /** The length in bytes of the eBook title. */
	public int titleLength;

    /** The title for the eBook. */
	private String title;

    /** Index derived from the content type, see {@link #mapContentType(int)}. */
	private int contentIndex=0;

    /** Index flags built from the extended flags; -1 when there is no first index record. */
	public short shortFlags = -1;

    public static final int MOBI_MAGIC = 0x4d4f4249;//"MOBI"
    private final static int READ_TYPE = 0x52454164;
    private final static int TEXT_TYPE = 0x54455874;
    private final static int BOOK_TYPE = 0x424F4F4B;

    /**
     * Stays at -1 for PalmDoc and plain text records, which never reach readFfv4Fields.
     */
    protected final static int DEFAULT_MARKER = 0x43;//67
	private static final int FFV_2 = 2;
	private static final int FFV_3 = 3;
	/**
	 * Equals the 16 bytes of PalmDOC header before the MOBI header, which the reading and writing
	 * code adds as the literal 16.
	 */
	public static final int HEADER_SIZE_PAD = 16;
	/**
	 * Each size is the header length at which a version's field block ends, counted from the
	 * magic. The first six ints end at 24, the extended block at 116, the FFV4 block at 208, the
	 * four extra ints at 224, trailingByteTypes at 228 and headerIndex at 232.
	 */
	private static final int HEADER_SIZE_V2 = 24;
	protected static final int HEADER_SIZE_V3 = 116;
	public static final int HEADER_SIZE_V4 = 208;
	private static final int HEADER_SIZE_V5 = 224;
	private static final int HEADER_SIZE_V6 = 228;
	private static final int HEADER_SIZE_V6_INDEX = 232;
	public static final int TRAILING_TYPE_0 = 0;
	public static final int TRAILING_TYPE_1 = 1;
	public static final int TRAILING_TYPE_2 = 2;
	public static final int TRAILING_TYPE_3 = 3;
	public static final int TRAILING_TYPE_4 = 4;
	public static final int TRAILING_TYPE_5 = 5;
	public static final int TRAILING_TYPE_6 = 6;
    public static final int TRAILING_TYPE_7 = 7;

    public final static int MT_MOBI_REG = 517;

    public static final int CODEC_NONE=0;
    public static final int CODEC_PALMDOC=1;
    public static final int CODEC_HUFF=2;
    public static final int STATE_ONE=1;
    public static final int STATE_TWO=2;
    public static final int ATTR_72 = 0x48;

    public static final int STATE_NONE = 0;
    public static final int STATE_FLAG_ONE = 1;
    public static final int STATE_FLAG_TWO = 2;
    public static final int STATE_FLAG_FOUR = 4;

	public int minVersion;
	public int embedBase;
	public int extendedFlagsHigh;
	public int extendedFlagsLow;
	public int reserved1 = 0;	

    public static final int UNSET_VALUE=-1;
	public int huffmanDictOffset;
	public int huffmanDictLength;
	public int huffmanTableOffset;
	public int huffmanTableLength;
	
	public int reserved3;
	public byte[] voucherIdent;
		
	public int slaveIndexOffset;
	public int voucherOffset;
	public int voucherTableLength;
	public int voucherLength;
	
	public int reserved4;
	public int reserved5;
	public int reserved6;

	public int reserved7;
	public int flowCount=0;
	
	public int reserved8;
	public int reserved9;
	public int reserved10;
	public int reserved11;
	
	public int reserved12;
	public int reserved13;	
	
	public int extraFieldA,extraFieldB,extraFieldC,extraFieldD;
	public int trailingByteTypes=0;
	
	public int headerIndex=UNSET_VALUE;

    /** 
     * Header bytes not parsed into fields; written back as they are.
     */
    private byte[] extraHeaderBytes = null;

    // --------------------------------------------------------------------------
    // Reading methods
    // --------------------------------------------------------------------------
     
    /**
     * Read the PalmDOC header at the start of the header record.
     */
    private void readPdbHeader(ByteReader reader) {
        // Reads 14 bytes: version, spare, story length, record count, record size and spare2. A
        // failure is logged and later fields keep their prior values.
        try {
            palmVersion = reader.readShort();
            palmSpare1 = reader.readShort();
            storyLength = reader.readInt();
            // Deal with signedness by prepending 16 more zeros.
            recordCount = reader.readShort();
            // Masking makes the 16-bit count unsigned. Example: a stored count read as -2 becomes
            // 65534, and embedBase defaults to 65535 until readExtendedHeader reads its own value.
            recordCount &= 0x0000FFFF;
            embedBase = recordCount+1;
            recordSize = reader.readShort();
            palmSpare2 = reader.readShort();
            Logger2.log(2,"wVersion : "+palmVersion+";  dwStoryLen :"+storyLength+";  wNumRecs :"+recordCount+";  wRecSize :"+recordSize+";  wSpare2 :"+palmSpare2);
        } catch(Exception e) {
            Logger2.logException(8, "read error", e);
        }
    }

    /**
     * Read the start of the MOBI header: magic, length, content type,
     * encoding, unique id and file version. {@link #readPdbHeader(ByteReader)}
     * should already have been called.
     *
     * @param reader The reader to read the data.
     */
    private void readMobiHeader(ByteReader reader) {
        // Called right after encryptionType, so these six ints sit at offsets 16 to 39 of the
        // record. contentIndex is derived at once so it stays consistent with contentType.
        try {
            mobiMagic = reader.readInt(); // 0x10
            headerLength = reader.readInt(); // 0x14
            contentType = reader.readInt();
            contentIndex= mapContentType(contentType);
    		textEncoding = reader.readInt();
    		uniqueId = reader.readInt();
            fileVersion = reader.readInt();
            Logger2.log(2,"magic : "+mobiMagic+";  hsize :"+headerLength+";  type :"+pdbType+";  content_type :"+contentType+";  encoding :"+textEncoding+":"+textEncoding+";  random_id :"+uniqueId+";  version :"+fileVersion);
        } catch(Exception e) {
            Logger2.logException(8, "read error", e);
        }
    }

    /**
     * Reads the 92-byte block that lifts the header from 24 to 116 bytes, then resolves the title.
     * Any read failure is logged and skips the remaining assignments.
     */
    private void readExtendedHeader(ByteReader reader) {
        try {
    		firstIndexRecord = reader.readInt();// 0x28
            secondIndexRecord = reader.readInt(); // 0x2c
    		
    		thirdIndexRecord = reader.readInt(); // 0x30
    		fourthIndexRecord = reader.readInt();        	 // 0x34
    		fifthIndexRecord = reader.readInt();  // 0x38
    		sixthIndexRecord = reader.readInt();   // 0x3C
    		
    		seventhIndexRecord = reader.readInt();        // 0x40
    		eighthIndexRecord = reader.readInt();
    		ninthIndexRecord = reader.readInt();
    		tenthIndexRecord = reader.readInt();
    		eleventhIndexRecord = reader.readInt();

    		titleOffset = reader.readInt(); // with respect to start of the record
    		titleLength = reader.readInt();

            reserved1 = reader.readInt();
            extendedFlagsHigh = reader.readInt();
    		extendedFlagsLow = reader.readInt();
            // Flags are packed only when an index record exists: the low bytes of high and low
            // become one short. Example: high 0x12 and low 0x34 give 0x1234; a set top bit in
            // extendedFlagsHigh gives 0; no index gives -1.
            if (firstIndexRecord != UNSET_VALUE) {
                shortFlags = (short)0;
                if ((extendedFlagsHigh >>> 31) ==0 ) { // only when the high bit is clear
                    shortFlags = (short)(extendedFlagsHigh & 0xFF);
                    shortFlags = (short)((shortFlags << 8) | (extendedFlagsLow & 0xFF));
                }
            } else {
                shortFlags = (short)-1;
            }

    		minVersion = reader.readInt();
    		embedBase = reader.readInt();
    		
    		huffmanDictOffset = reader.readInt();
    		huffmanDictLength = reader.readInt();
    		huffmanTableOffset = reader.readInt();
    		huffmanTableLength = reader.readInt();
    		
    		reserved3 = reader.readInt();
    		
    		Logger2.log(2,"Index :"+firstIndexRecord+" "+secondIndexRecord+" "+thirdIndexRecord+" "+fourthIndexRecord+" "+fifthIndexRecord+" "+sixthIndexRecord+" "
                    +seventhIndexRecord+" "+eighthIndexRecord+" "+ninthIndexRecord+" "+tenthIndexRecord+" "+eleventhIndexRecord);
            Logger2.log(2,"titleOffset :"+titleOffset+";  title_len :"+titleLength+";  title :"+title+"; minVersion:"+minVersion+"; embedBase:"+embedBase);
            Logger2.log(2,"Huffman : hufdic : "+huffmanDictOffset+";  hufdiclen :"+huffmanDictLength+";  absTable :"+huffmanTableOffset+"; tableLen:"+huffmanTableLength);
            
    		// The title is read at titleOffset from the record start. An unsupported encoding
    		// leaves the earlier title, which is pdbName when a database header was given. An
    		// empty result also falls back to pdbName.
    		if (textEncoding == 65001) {
                title = reader.readUtf8String(titleOffset,titleLength);
    		} else if (textEncoding == 1252)
                title = reader.readCp1252String(titleOffset,titleLength);
    		else
                Logger2.log(8,"encoding non supported");
    		if (title.length()==0) title = pdbName;

    		// decode HTML entities in the title
    		title=HtmlEntities.decodeEntities(title);

            Logger2.log(2,"New big title :"+title);
        } catch(Exception e) {
            Logger2.logException(8, "read error", e);
        }
    }

    /**
     * Reads the 92 bytes from 116 to 208: a 32-byte ident, four voucher and slave ints, then
     * eleven more ints including flowCount.
     */
    private void readFfv4Fields(ByteReader reader) {
        try {
            voucherIdent = reader.readBytes(32);

            slaveIndexOffset = reader.readInt();
            voucherOffset = reader.readInt();
            voucherTableLength = reader.readInt();
            voucherLength = reader.readInt();

            reserved4 = reader.readInt();
            reserved5 = reader.readInt();
            reserved6 = reader.readInt();

            reserved7 = reader.readInt();
            flowCount = reader.readInt();

            reserved8 = reader.readInt();
            reserved9 = reader.readInt();

            reserved10 = reader.readInt();
            reserved11 = reader.readInt();

            reserved12 = reader.readInt();
            reserved13 = reader.readInt();

            Logger2.log(2,"FFV4: idx_slaves :"+slaveIndexOffset+"; voucherOffset :"+voucherOffset+"; voucher_tblen :"+voucherTableLength+"; voucher_len :"+voucherLength+"; flow_count :"+flowCount);
        } catch(Exception e) {
            Logger2.logException(8, "read error", e);
        }
    }

    /**
     * Four ints moving the header end from 208 to 224; only called when the constructor's version
     * and length test passes.
     */
    private void readFfv5Fields(ByteReader reader) {
        try {
            extraFieldA = reader.readInt();
            extraFieldB = reader.readInt();
            extraFieldC = reader.readInt();
            extraFieldD = reader.readInt();
        } catch(Exception e) {
            Logger2.logException(8, "read error", e);
        }
    }

    /**
     * Values outside 0 to 7, the range of the TRAILING_TYPE constants, are logged but still
     * stored.
     */
    private void readTrailingByteTypes(ByteReader reader) {
        try {
            trailingByteTypes = reader.readInt();
            Logger2.logIf(8,trailingByteTypes < 0 || trailingByteTypes > 7 ,
                    "Wrong trailingByteTypes");
        } catch(Exception e) {
            Logger2.logException(8, "read error", e);
        }
    }

    /**
     * Read the header index record, present when the header length is at
     * least 232 bytes.
     *
     * @see #readMobiHeader(ByteReader)
     */
    private void readIndexRecord(ByteReader reader) {
        // Reads the last parsed int, ending known fields at 232 bytes.
        try {
            headerIndex = reader.readInt();
            Logger2.log(2,"header FFV6, idx="+headerIndex);
        } catch(Exception e) {
            Logger2.logException(8, "read error", e);
        }

    }

    /**
     * Copies the unparsed tail as it is so writeHeader can reproduce the full header length.
     */
    private void readExtraBytes(ByteReader reader,int toSkip) {
        try {
            extraHeaderBytes = reader.readBytes(toSkip);
        } catch(Exception e) {
            Logger2.logException(8, "read error", e);
        }
    }


    /**
     * Write the header into the given buffer.
     * @return The write position, or <i>-1</i> on failure.
     */
    public int writeHeader(byte[] buffer, int index) {
        // Versions below 2 are logged but still written.
        Logger2.logIf(8,fileVersion < FFV_2,"Header write supported for FFV >= 2");
        ByteReader writer = new ByteReader(buffer,true);
        writer.skip(index);
        try {
            // Write PalmDOC header
            writer.writeShort(palmVersion);
            writer.writeShort(palmSpare1);
            writer.writeInt(storyLength);
            writer.writeShort((short)(recordCount & 0x0000FFFF));
            writer.writeShort(recordSize);
            writer.writeShort(palmSpare2);
            writer.writeShort(encryptionType);

            // Start writing MOBI header.
            writer.writeInt(mobiMagic);
            writer.writeInt(headerLength);
            writer.writeInt(contentType);
            writer.writeInt(textEncoding);
            writer.writeInt(uniqueId);
            writer.writeInt(fileVersion);
            // After each block, writing stops if the header end (index + headerLength + 16) is
            // already reached. This keeps a short header, such as a 24-byte version 2 one, from
            // gaining fields it never had.
            if (index+headerLength+16 <= writer.getPosition())
               return writer.getPosition();

            // The block after a version's last one is the kept extraHeaderBytes, so the written
            // header matches the read one byte for byte in length.
            if (fileVersion == FFV_2) {
               // just raw bytes from the extra bytes.
               writer.writeBytes(extraHeaderBytes);
               return writer.getPosition();
            }
            writer.writeInt(firstIndexRecord);
            writer.writeInt(secondIndexRecord);
            writer.writeInt(thirdIndexRecord);
            writer.writeInt(fourthIndexRecord);
            writer.writeInt(fifthIndexRecord);
            writer.writeInt(sixthIndexRecord);
            writer.writeInt(seventhIndexRecord);
            writer.writeInt(eighthIndexRecord);
            writer.writeInt(ninthIndexRecord);
            writer.writeInt(tenthIndexRecord);
            writer.writeInt(eleventhIndexRecord);

            writer.writeInt(titleOffset);
            writer.writeInt(titleLength);

            writer.writeInt(reserved1);
            writer.writeInt(extendedFlagsHigh);
            writer.writeInt(extendedFlagsLow);
            writer.writeInt(minVersion);
            writer.writeInt(embedBase);
            writer.writeInt(huffmanDictOffset);
            writer.writeInt(huffmanDictLength);
            writer.writeInt(huffmanTableOffset);
            writer.writeInt(huffmanTableLength);
            writer.writeInt(reserved3);

            if (index+headerLength+16 <= writer.getPosition())
               return writer.getPosition();

            if (fileVersion == FFV_3) {
               // just raw bytes from the extra bytes.
               writer.writeBytes(extraHeaderBytes);
               return writer.getPosition();
            }

            writer.writeBytes(voucherIdent);
            writer.writeInt(slaveIndexOffset);
            writer.writeInt(voucherOffset);
            writer.writeInt(voucherTableLength);
            writer.writeInt(voucherLength);
            writer.writeInt(reserved4);
            writer.writeInt(reserved5);
            writer.writeInt(reserved6);
            writer.writeInt(reserved7);
            writer.writeInt(flowCount);
            writer.writeInt(reserved8);
            writer.writeInt(reserved9);
            writer.writeInt(reserved10);
            writer.writeInt(reserved11);
            writer.writeInt(reserved12);
            writer.writeInt(reserved13);

            if (index+headerLength+16 <= writer.getPosition())
               return writer.getPosition();

            // Mirrors the read-side test: version 5 under 224 bytes never had the four extra ints,
            // so the kept bytes follow the FFV4 block directly.
            if (fileVersion == 4 || (fileVersion == 5 && headerLength < HEADER_SIZE_V5)) {
               // just raw bytes from the extra bytes.
               writer.writeBytes(extraHeaderBytes);
               return writer.getPosition();
            }

            writer.writeInt(extraFieldA);
            writer.writeInt(extraFieldB);
            writer.writeInt(extraFieldC);
            writer.writeInt(extraFieldD);

            if (index+headerLength+16 <= writer.getPosition())
               return writer.getPosition();

            if (fileVersion == 5) {
               // just raw bytes from the extra bytes.
               writer.writeBytes(extraHeaderBytes);
               return writer.getPosition();
            }

            writer.writeInt(trailingByteTypes);
            // headerIndex is written only for headers long enough to have been read with one, 232
            // bytes or more.
            if (headerLength >= HEADER_SIZE_V6_INDEX) {
                writer.writeInt(headerIndex);
            }

            if (index+headerLength+16 <= writer.getPosition())
               return writer.getPosition();

            if (fileVersion == 6) {
               writer.writeBytes(extraHeaderBytes);
               return writer.getPosition();
            }
            // If we're still short, write the remaining extra bytes.
            if (index+headerLength+16 > writer.getPosition()) {
               writer.writeBytes(extraHeaderBytes);
            }
        } catch(EOFException e) {
            // A write failure here returns -1 instead of a position, so callers must check for it
            // before using the result as an offset.
            Logger2.logException(8, "Write header error:",e);
            return -1;
        }

        return writer.getPosition();
    }

}
