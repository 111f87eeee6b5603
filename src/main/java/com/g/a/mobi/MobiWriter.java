/*
 * Builds a MOBI e-book as a PDB database through ReadWritePdb. Callers register images and
 * anchors, then stream HTML with writeText; each image or anchor reference is emitted as a tag
 * holding a ten-zero placeholder, and its character position is remembered. write() comes last: it
 * patches every placeholder with an image record number or an anchor's UTF-8 byte offset, encodes
 * the text, adds a header record, and splits the text into records of at most 4096 bytes. It then
 * fixes the header's record count, appends the image records and saves. reset clears the per-book
 * state.
 */
package com.g.a.mobi;

import com.app.core.log.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class MobiWriter {

	private PdbStore            store = null;
    private ReadWritePdb        pdb = null;
    private StringBuffer		htmlBuffer = null;
    private String 				html = null;
    private byte[]				textBytes = null;
    private int					textLength = 0;
    /**
     * Largest slice of UTF-8 text per text record, before the extra bytes that finish a split
     * sequence and the trailing zero.
     */
    private static final int 	MAX_RECORD_SIZE = 4096;
    private static final int 	COMPRESSION_TYPE = 2;
    private static final int 	INT_BYTES = 4;
    private static final int 	BUFFER_LIMIT = 257;
    private static final int 	HEADER_VERSION = 2;
    /**
     * Image entries in registration order; entry i is written into the text as record index i+1.
     */
    private Vector				images = new Vector();
    /**
     * Header record built by writeDatabase and rewritten by flushDatabase once the record count is
     * known.
     */
    private byte[]				header = null;
    private int					recordCount = 0;
    /**
     * Anchors by number; position is the UTF-8 byte offset recorded by setAnchorLocation, -1 until
     * then.
     */
    private Vector				anchors = new Vector();
    /**
     * Byte offset of the record-count slot inside header, 108 for the layout writeDatabase writes.
     */
    private int					recordCountOffset = 0;
    
    
    /**
     * writeDatabase throws when both path and data are null; if both are set, flushDatabase uses
     * path.
     */
    private class ImageEntry {
    	public String path = null;
    	public byte[] data = null;
    	//Positions of references to this entry
    	public Vector referencePositions = new Vector();
    }
    
    private class Anchor {
    	public int position = -1;
    	//Positions of references to this entry
    	public Vector referencePositions = new Vector();
    }   
    
    /**
     * Reads the classpath resource one byte at a time; each value 0 to 255 passes through a char
     * and back, so the returned array matches the stream's bytes. On IOException it logs and
     * returns null.
     */
    private byte[] readResource(String path) {		
		try{
			byte[] bytes = null;
	        InputStream is = this.getClass().getResourceAsStream(path);
	        	        
	        int i;
	        StringBuffer sb = new StringBuffer();
	        char[] chars = new char[1];
	        
	        while ((i = is.read()) != -1) {
	        	chars[0] = (char) i;
	        	sb.append(new String(chars));
	        }
	        
	        bytes = new byte[sb.length()];
	        for (i = 0; i < sb.length(); i++) {
	        	bytes[i] = (byte) sb.charAt(i);
	        }
	        		        
	        is.close();
	        return bytes;
		} catch (IOException exc) {
	        Logger2.log(Logger2.LEVEL_DEBUG, "RssPrcGenerator.getRessourceImage: Failed reading ressource image " + path);
	        return null;
		}
	}
	
	//offset is the position to write the short to
	//( short s ) is only 16 bits (2 bytes)
	private void writeShort(byte[] bytes, int offset, short s) {
		// Big-endian: 0x1234 puts 0x12 at offset and 0x34 at offset+1.
		bytes[offset+1] = (byte)((s>>0) & 0xFF);
		bytes[offset+0] = (byte)((s>>8) & 0xFF);
	}
	
	private void writeInt(byte[] bytes, int offset, int i) {
		// Big-endian four bytes: 0x4D4F4249 becomes 4D 4F 42 49 from offset upward.
		bytes[offset+3] = (byte)((i>>0) & 0xFF);
		bytes[offset+2] = (byte)((i>>8) & 0xFF);
		bytes[offset+1] = (byte)((i>>16) & 0xFF);
		bytes[offset+0] = (byte)((i>>24) & 0xFF);
	}
	
	/**
	 * Clears text, references and the database handle so the same store can take another book;
	 * recordCountOffset is set again by the next writeDatabase.
	 */
	protected void reset() {		
		pdb = null;
	    htmlBuffer = null;
	    html = null;
	    textBytes = null;
	    textLength = 0;	    
	    images.removeAllElements();
	    header = null;
	    recordCount = 0;
	    anchors.removeAllElements();
	}
	
	/**
	 * Static, so it is shared by all instances; only the two accessors below touch it.
	 */
	private static boolean initialized = false;
	protected static boolean isInitialized() {
		return initialized;
	}
	protected static void markInitialized() {
		initialized = true;
	}
	
	public MobiWriter(PdbStore store) {
		this.store = store;
	}
	
	/**
	 * Returns the image number to pass to appendImageRef; the resource is read only later, in
	 * flushDatabase.
	 */
	public int addImagePath(String path) {
		ImageEntry i = new ImageEntry();
		i.path = path;
		images.addElement(i);
		return images.size() - 1;
	}
	public int addImageBytes(byte[] data) {
		ImageEntry i = new ImageEntry();
		i.data = data;
		images.addElement(i);
		return images.size() - 1;
	}
	
	public int addAnchor() {
		anchors.addElement(new Anchor());
		return anchors.size() - 1;
	}
	
	public void writeText(String html) {
		if (htmlBuffer == null) {
			htmlBuffer = new StringBuffer();
		}
		htmlBuffer.append(html);
		try {
			// textLength counts UTF-8 bytes, not chars, so anchor positions are byte offsets into
			// the encoded text; a character such as é adds 2.
			textLength += html.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e){
			Logger2.log(Logger2.LEVEL_ERROR, "writeHeader: Failed converting to UTF-8");
		}
	}
	
	/**
	 * The stored position is a char index into htmlBuffer: 15 is the length of the prefix <img
	 * recindex=" so it points at the first zero. Because the placeholder is exactly ten
	 * characters, patching it later changes neither later positions nor textLength.
	 */
	public void appendImageRef(int imageNum) {	
		((ImageEntry) images.elementAt(imageNum)).referencePositions.addElement(
				new Integer((htmlBuffer == null ? 0 : htmlBuffer.length())+15));
		writeText("<img recindex=\"0000000000\" >");
	}	
	
	/**
	 * 12 is the length of the prefix <A FILEPOS=" so the stored position points at the first zero
	 * of the placeholder.
	 */
	public void appendAnchorRef(int anchorNum) {
		((Anchor) anchors.elementAt(anchorNum)).referencePositions.addElement(
				new Integer((htmlBuffer == null ? 0 : htmlBuffer.length())+12));
		writeText("<A FILEPOS=\"0000000000\">");
	}
	
	/**
	 * Marks the anchor at the current end of the text, as a UTF-8 byte offset; write throws for
	 * any anchor still at -1.
	 */
	public void setAnchorLocation(int anchorNum) {
		((Anchor) anchors.elementAt(anchorNum)).position = textLength;		
	}
		
	/**
	 * Validates and patches all references first, so a missing image or anchor throws before the
	 * database object is created; then it encodes the text and builds the header record field by
	 * field, each write advancing recordOffset.
	 */
	private void writeDatabase(String uid, String title) throws Exception {
		for (int i = 0; i < images.size(); i++) {
			ImageEntry current = (ImageEntry) images.elementAt(i);
			if (null == current.path && null == current.data){
				throw new Exception("Image not set (addImage not called)");
			} else {
				for (int j = 0; j < current.referencePositions.size(); j++) {
					int location = ((Integer)current.referencePositions.elementAt(j)).intValue();
					String s = String.valueOf(i+1);
					//right-align the number inside the ten digit placeholder
					for (int k = 0; k < s.length(); k++) {
						// Example: image index 2 writes "3" at location+9, leaving 0000000003.
						htmlBuffer.setCharAt(location+10 - s.length()+k, s.charAt(k));
					}
				}				
			}
		}
		
		for (int i = 0; i < anchors.size(); i++) {
			Anchor current = (Anchor) anchors.elementAt(i);
			if (current.position == -1) {
				throw new Exception("Anchor location not set (appendAnchorLocation not called)");
			} else {
				for (int j = 0; j < current.referencePositions.size(); j++) {
					int location = ((Integer)current.referencePositions.elementAt(j)).intValue();
					String s = String.valueOf(current.position);
					//right-align the number inside the ten digit placeholder
					for (int k = 0; k < s.length(); k++) {
						htmlBuffer.setCharAt(location+10 - s.length()+k, s.charAt(k));
					}
				}
			}			
		}
		// After patching, the buffer becomes UTF-8 bytes and both text holders are dropped, so
		// only textBytes remains.
		html = htmlBuffer.toString();
		htmlBuffer = null;
		int	htmlLength = html.length();
		try {
			textBytes = html.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e){
			Logger2.log(Logger2.LEVEL_ERROR, "writeHeader: Failed converting to UTF-8");
		}
		html = null;
		
		store.exists(uid);
		
			// The database name is the title cut to 27 characters with ':' replaced by '_'; the
			// full title goes into the header record.
			String mobiTitle = title.substring(0, Math.min(27, title.length())).replace(':', '_');
			pdb = new ReadWritePdb(store, uid, mobiTitle, "BOOK", null);

			int len = textBytes.length;
			// 224 bytes of fixed fields followed by the title, one byte per character, starting at
			// fullNameOffset.
			int headerLength = 224 + title.length();
			
			short compressionType = 1;
			int uncompressedSize = len;
			// Number of 4096-byte text records, rounded up: 10000 bytes gives 2 full records plus
			// 1808 bytes, so 3.
			short compRecordCount = (short)(len / MAX_RECORD_SIZE);
			if (len - (compRecordCount * MAX_RECORD_SIZE) > 0) {
				compRecordCount++;
			}
			short uncompressedRecordSize = (short) Math.min(len, MAX_RECORD_SIZE);
			int curTextRecord = 0;
			int magicBookData = 0x4D4F4249;			// "MOBI"
			// Length of the part that starts with the magic value at offset 16 and ends where the
			// title begins at 224.
			int headerSize = 224 - 16;
			int mobiType = 2;
			int textEncoding = 65001;				// UTF-8
			int uidSeed = 1;
			int mobiVersion = 4;
			int fullNameOffset = 224;
			int fullNameLength = title.length();
			int language = 0;
			int inputLanguage = 0;
			int outputLanguage = 0;
			int HTMLBook = 1;
			int reserved1 = 0;
			int reserved2 = 0;
			int reserved3 = 0;
			int reserved4 = 0;
			int reserved5 = 0;
			String allzeroes = "";
			int reserved6 = -1;
			int reserved7 = 0;
			int reserved8 = 0;
			int reserved9 = 0;
			int reserved10 = 0;
						
			int recordOffset = 0;
			
			header = new byte[headerLength];
			
			writeShort(header, recordOffset, compressionType);
			recordOffset+=2;
			writeShort(header, recordOffset, (short) 0);
			recordOffset+=2;
			// the length of the text in bytes
			writeInt(header, recordOffset, uncompressedSize); 
			recordOffset+=4;
			writeShort(header, recordOffset, compRecordCount); 
			recordOffset+=2;
			writeShort(header, recordOffset, uncompressedRecordSize);
			recordOffset+=2;
			writeShort(header, recordOffset, (short) curTextRecord); 
			recordOffset+=2;
			writeShort(header, recordOffset, (short) 0);		
			recordOffset+=2;
			// recordOffset is 16 here, after two shorts, the text size and four more shorts.
			writeInt(header, recordOffset, magicBookData); 
			recordOffset+=4;
			writeInt(header, recordOffset, headerSize); 
			recordOffset+=4;
			writeInt(header, recordOffset, mobiType);
			recordOffset+=4;
			writeInt(header, recordOffset, textEncoding);
			recordOffset+=4;
			writeInt(header, recordOffset, uidSeed);
			recordOffset+=4;
			writeInt(header, recordOffset, mobiVersion); 
			recordOffset+=4;

			// eleven fields left unset (-1)
			writeInt(header, recordOffset, -1);
			recordOffset+=4;
			writeInt(header, recordOffset, -1);
			recordOffset+=4;
			writeInt(header, recordOffset, -1);
			recordOffset+=4;
			writeInt(header, recordOffset, -1);
			recordOffset+=4;
			writeInt(header, recordOffset, -1);
			recordOffset+=4;
			writeInt(header, recordOffset, -1);
			recordOffset+=4;
			writeInt(header, recordOffset, -1);
			recordOffset+=4;
			writeInt(header, recordOffset, -1);
			recordOffset+=4;
			writeInt(header, recordOffset, -1);
			recordOffset+=4;
			writeInt(header, recordOffset, -1);
			recordOffset+=4;
			writeInt(header, recordOffset, -1);
			recordOffset+=4;

			// recordOffset is 84 here, after the eleven -1 fields.
			writeInt(header,recordOffset, fullNameOffset);
			recordOffset+=4;
			writeInt(header,recordOffset, fullNameLength);
			recordOffset+=4;
			writeInt(header,recordOffset, language);
			recordOffset+=4;
			writeInt(header,recordOffset, inputLanguage);
			recordOffset+=4;
			writeInt(header, recordOffset, outputLanguage);
			recordOffset+=4;
			writeInt(header, recordOffset, HTMLBook);
			recordOffset+=4;

			// record count slot, filled in by flushDatabase()
			writeInt(header, recordOffset, 0);
			// recordOffset is 108 at this point.
			recordCountOffset = recordOffset;
			recordOffset+=4;

			writeInt(header, recordOffset, reserved1);			//its empty
			recordOffset+=4;
			writeInt(header, recordOffset, reserved2);  //its empty
			recordOffset+=4;
			writeInt(header, recordOffset, reserved3);  //its empty
			recordOffset+=4;
			writeInt(header, recordOffset, reserved4);  //its empty
			recordOffset+=4;			
			writeInt(header, recordOffset, reserved5);  //its empty
			recordOffset+=4; 
			
			for (int i = 0; i < allzeroes.length(); i++) {
				header[recordOffset+i] = (byte)((allzeroes.charAt(i))&0xFF);
			}
			header[recordOffset+allzeroes.length()] = 0;
			
			// Moves past a 32-byte block, from offset 132 to 164.
			recordOffset+=32;
			
			writeInt(header, recordOffset, reserved6);
			recordOffset+=4;
			writeInt(header, recordOffset, reserved7);
			recordOffset+=4;
			writeInt(header, recordOffset, reserved8);
			recordOffset+=4;
			writeInt(header, recordOffset, reserved9);
			recordOffset+=4;
			writeInt(header, recordOffset, reserved10);
			recordOffset+=4;

			// These ten zero fields bring recordOffset from 184 to exactly 224, the title offset.
			writeInt(header,recordOffset, 0 );
			recordOffset+=4;
			writeInt(header,recordOffset, 0 );
			recordOffset+=4;
			writeInt(header,recordOffset, 0 );
			recordOffset+=4;
			writeInt(header,recordOffset, 0 );
			recordOffset+=4;
			writeInt(header,recordOffset, 0 );
			recordOffset+=4;
			writeInt(header,recordOffset, 0 );
			recordOffset+=4;
			writeInt(header,recordOffset, 0 );
			recordOffset+=4;
			writeInt(header,recordOffset, 0 );
			recordOffset+=4;
			writeInt(header,recordOffset, 0 );
			recordOffset+=4;
			writeInt(header,recordOffset, 0 );
			recordOffset+=4;
			
			//document title
			for (int i = 0; i < title.length(); i++) {
				// Only the low 8 bits of each char are kept.
				header[recordOffset+i] = (byte)((title.charAt(i))&0xFF);
			}
			
			// The record count inside this header is still zero; flushDatabase fills it in.
			pdb.addRecord(header);
	}
	
	/**
	 * Slices textBytes into records and counts them in recordCount for flushDatabase. i advances
	 * by the nominal slice size, so bytes copied past a slice to finish a UTF-8 sequence also
	 * start the next record.
	 */
	private void writeTextRecords() {
		//Add text records
		int i = 0;
		int len = textBytes.length;
		int recordSize = 0;
		recordCount = 0;
		
		while (i < len) {
			recordSize = Math.min(MAX_RECORD_SIZE,len-i);			
			int trailingSlots = 0;
			int multibyte = 0;
			boolean match = false;
						
			while ((match == false) && (trailingSlots < 6)) {
				// A record ending inside a UTF-8 sequence takes the rest of it, which the next
				// record also holds.
				multibyte = trailingBytes(textBytes[i+recordSize-1 - trailingSlots]);
				if (multibyte != 0) {
					match = true;
				}
				trailingSlots++;
			}			
			// Example: a slice whose last byte is ASCII stops at trailingSlots 1 with multibyte 1,
			// so binLen is recordSize+1; a slice ending with a 3-byte lead and one continuation
			// byte finds the lead at trailingSlots 2, so binLen is recordSize+2, one more text
			// byte plus the zero.
			int binLen = (recordSize + multibyte - trailingSlots) + 1;
			
			byte[] recData = new byte[binLen];
			// Every text record ends with a zero byte that is not part of the text.
			recData[binLen-1] = 0;						
			//Add the record
			System.arraycopy(textBytes, i, recData, 0, binLen-1);
			pdb.addRecord(recData);
			i += recordSize;
			recordCount += 1;			
		}
	}
	
	// the length of the UTF-8 sequence that starts with b, 0 for a continuation byte
	private int trailingBytes(byte b) {
		int c = b & 0xFF;
		if ((c & 0xC0) == 0x80) {
			return 0;
		}
		// Example: 0x41 gives 1, 0xC3 gives 2, 0xE2 gives 3, 0xF0 gives 4, 0xA9 gives 0.
		return c >= 0xF0 ? 4 : c >= 0xE0 ? 3 : c >= 0xC0 ? 2 : 1;
	}
	
	/**
	 * The steps must run in this order: writeDatabase creates pdb, header and textBytes,
	 * writeTextRecords sets recordCount, and flushDatabase stores both and saves.
	 */
	public void write(String uid, String title) throws Exception {
		writeDatabase(uid, title);
		writeTextRecords();
		flushDatabase();
	}
	
	private void flushDatabase() {
		// The count covers the header plus the text records, not images: 3 text records write 4.
		writeInt(header, recordCountOffset, recordCount+1);//Update record count
		pdb.setRecord(header, 0);
		// Image records come after all text records, in registration order.
		for (int i = 0; i < images.size(); i++) {
			ImageEntry current = (ImageEntry) images.elementAt(i);
			if (current.path != null) {
				byte[] data = readResource(current.path);
				pdb.addRecord(data);	
			} else {
				pdb.addRecord(current.data);
			}			
		}
		pdb.save();
	}
}
