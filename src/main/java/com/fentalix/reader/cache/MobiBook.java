/*
 * Opens one book's record database, checks its security header against a checksum, then serves
 * decoded text by absolute story byte position. readBuffer maps a position to a record, either at
 * a fixed record size or through a lazily built index for compression type 72. It strips the
 * trailing entries, deciphers when the header asks for it, decompresses and decodes the bytes to
 * characters. The two most recent buffers are kept so that moving between neighbouring records
 * avoids a reread. findEntry reads the same record's trailing bytes to find index entries covering
 * a position, and the page helpers give meaningful values only after setCharsPerPage has run.
 */
package com.fentalix.reader.cache;

import com.amazon.codec.ChecksumCodec;
import com.g.a.codec.StreamCipher;
import com.g.a.layout.IndexException;
import com.calladex.mobi.ByteReader;
import com.calladex.mobi.VoucherSecurity;
import com.g.a.b.b.index.PatternTableReader;
import com.g.a.b.b.index.Position;
import com.g.a.b.b.index.TableFormatException;
import com.g.a.b.b.index.WordIndex;
import com.app.core.log.Logger2;
import com.g.a.mobi.PdbStore;
import com.g.a.mobi.RecordSource;
import com.norronex.parser.CharProps;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

 public class MobiBook 
{
	private final static int PAGE_BUFFER_COUNT = 3;
	/**
	 * Extra room beyond recordSize in the PalmDoc output array, so the trailer bytes appended
	 * after the decompressed text still fit.
	 */
	private static final int SLACK_BYTES = 16; 
	private static final int MIN_CHARS_PER_PAGE = 20;
	private static final int MIN_CACHE_SIZE = 100;
	 
	/**
	 * For encoding 65001, copies the trailer whose byte count sits in the low nibble of the
	 * record's last byte; the bytes come from just before that last byte. For example, a last byte
	 * of 0x23 copies binary[len-4..len-2] to buffer[pos..]. Returns the count copied, or 0 for
	 * other encodings or when the source or destination would overflow.
	 */
	private static int appendTrailer(byte[] buffer, int pos,byte[] binary, int encoding) 
	{
		int rc = 0;
		 if (encoding == 65001) 
		{ 
			// The last nibble in the text data specifies the size of the trailing bytes 
			rc = binary[binary.length - 1] & 0x0F; 
			if (rc > binary.length - 1 || pos < 0 || pos + rc > buffer.length)
				return 0;
			System.arraycopy(binary, binary.length - rc - 1, buffer, pos, rc); 
		}
		return rc;
	 }
	 
	 /**
	  * Counts the trailer including its count byte: a last byte of 0x23 gives 3+1 = 4, and other
	  * encodings give 0. Callers subtract this before decompressing, so the trailer never reaches
	  * the decompressor.
	  */
	 private static int getTrailerSize(byte[] b,int length, int encoding)
		{
		 	int r = 0;
		 	if(encoding==65001)
		 		r = (b[length-1] & 0x0F ) + 1;
		 	
		 	return r;
		}
	
		/**
		 * Reads a variable-length integer that ends at b[pos-1], walking backwards; the last byte
		 * is least significant. The walk stops after a byte with its high bit set, after four
		 * bytes, or at the array start. For example, trailing bytes 0x81 0x05 give 5 + (1 << 7) =
		 * 133.
		 */
		private static int readBackwardValue(byte[] b, int pos) 
		{
			int r = 0, shift = 0, stop;
	
			do 
			{
				stop = b[pos - 1] & 0x80;
				r |= (b[pos - 1] & 0x7F) << shift;
				shift += 7;
				pos--;
			} while (stop == 0 && shift < 28 && pos > 0); 
			return r;
		}
	
		/**
		 * Walks the same bytes as readBackwardValue but returns how many it consumed; 0x81 0x05
		 * gives 2.
		 */
		private static int countBackwardBytes(byte[] b, int pos) 
		{
			int r = 0, count = 0, shift = 0, stop;
	
			do {
				stop = b[pos - 1] & 0x80;
				r |= (b[pos - 1] & 0x7F) << shift;
				shift += 7;
				pos--;
				count++;
			} while (stop == 0 && shift < 28 && pos > 0);
			// Return the number of bytes read, rather than the parsed value
			return count;
		}
	
		/**
		 * Bit 0 of flags is ignored. Each remaining set bit peels one trailing entry off the end,
		 * whose backward-read value is that entry's full length. The lengths are summed, so the
		 * record's text ends at b.length minus the result; with no bits above bit 0 it returns 0.
		 */
		private static int getMultibyteTrailerSize(byte[] b, int flags) 
		{
			int s, xs = 0, x = b.length;
	
			// Compute the number of bytes from the end of a multibyte entry
			for (flags = flags & 0xFFFFFFFE; flags != 0; flags >>= 1) 
			{
				if ((flags & 0x01) > 0) 
				{
					s = readBackwardValue(b, x);
					xs += s;
					x -= s;
				}
			}
			return xs;
		}

		/**
		 * Peels trailing entries as getMultibyteTrailerSize does, shifting bit in step with flags,
		 * and stops at the first peel where bit's low bit is set. findEntry passes 0x0002 as flags
		 * and the header's types as bit, so exactly the last entry is peeled. Returns that entry's
		 * payload, without its length bytes, or null when the flag is absent, the payload is empty
		 * or the lengths do not fit.
		 */
		private static byte[] getTrailingBytes(byte[] b, int flags, int bit) 
		{
			byte[] r = null;
			int     sl = 0, x = 0, v = 0, bs;
	
			if ((b != null) && ((flags & bit) != 0)) 
			{
				bs = 0;
				x = b.length;
				// Compute the number of bytes from the end of a sequence of multibytes
				for (flags = flags & 0xFFFFFFFE; (flags != 0) && (bs == 0); flags >>= 1, bit >>= 1) 
				{
					if ((flags & 0x01) != 0) 
					{
						// Parse the byte sequence, skipping the back padding
						v = readBackwardValue(b, x);
						sl = countBackwardBytes(b, x);
						x -= v;
						// Do we find the expected trailing bit?
						if ((bit & 0x01) != 0)
							bs = 1;
					}
				}
	
				// If we found one, let's pick it
				if (bs != 0) 
				{
					// Check if there is actually something to pick and enough data
					if (v > sl && b.length >= (v - sl + x)) 
					{
						r = new byte[v - sl];
						System.arraycopy(b, x, r, 0, r.length);
					}else 
						Logger2.log(8,"Wrong length calculated by getTrailingBytesSpace");
				}
			}
			return r;
		}
	
	 private final String fileName;
	 private final RecordSource database; 
	 public final VoucherSecurity header;
	 /**
	  * Built on the first type-72 read; if construction fails it stays null and that read returns
	  * null.
	  */
	 private HuffCdicReader huffDecoder; 
	 /**
	  * Built by initHuffIndex on first need, by whichever of readBuffer, recordForPosition or
	  * positionOfRecord asks first.
	  */
	 private CdicIndex huffIndex;
	 private int currentRecord;
	 private final int maxTextRecord;
		 
	 /**
	  * Stays -1 until setCharsPerPage; getPageCount treats non-positive values as one page.
	  */
	 private int charsPerPage = -1;
	 /**
	  * Two-slot cache: the most recently returned buffer is current, the one before it is
	  * previous.
	  */
	 private TextBuffer currentBuffer = null;
	 private TextBuffer previousBuffer = null;
	
	 /**
	  * Reads one code byte at a time. Values 1..8 copy that many literal bytes, 0 and 9..127 are
	  * themselves literal, and 0xC0 and above emit a space plus c^0x80. Values 0x80..0xBF join the
	  * next byte into a back-reference: bits 13..3 give the distance and the low 3 bits plus 3
	  * give the length. For example, 0x80 0x2A gives distance 5 and length 5, copied byte by byte
	  * so overlapping copies repeat output. Any out-of-range read, write or distance stops
	  * decoding; returns the bytes written.
	  */
	 private static int decompressPalmDoc(byte src[], byte dest[], int srcLength)  
	 { 
		 int pSrc = 0, pDest = 0, c, MxRcpCnt; 
	
		 while (pSrc < srcLength && pSrc < src.length) 
		 { 
			 c = src[pSrc++] & 0xFF; 
			 if(c > 0 && c < 9) 
			 { 
				 if (pSrc + c > src.length || pDest + c > dest.length)
					 break;
				 while (c-- != 0) 
					 dest[pDest++] = src[pSrc++]; 
			 }else if(c < 128) 
			 {
				 if (pDest >= dest.length)
					 break;
				 dest[pDest++] = (byte)c; 
			 }
			 else if(c >= 0xC0) { 
				 if (pDest + 2 > dest.length)
					 break;
				 dest[pDest++] = (byte)' '; 
				 dest[pDest++] = (byte)(c ^ 0x80); 
			 }else{ 
				 if (pSrc >= src.length)
					 break;
				 c = (c << 8) + (src[pSrc++] & 0xFF); 
				 MxRcpCnt = ((c & 0x3FFF) >> 3); 
				 c &= 0x07; 
				 c += 3; 
				 if (MxRcpCnt <= 0 || MxRcpCnt > pDest || pDest + c > dest.length)
					 break;
				 while (c-- != 0){ 
					 dest[pDest] = dest[pDest - MxRcpCnt]; 
					 pDest++; 
				} 
			} 
		} 
		return pDest; 
	} 
	
	 /**
	  * Record 0 plus the header record feed VoucherSecurity, and a failed security check throws
	  * expiredCode. Every failure closes the store first, and errors other than IndexException
	  * become corruptedCode.
	  */
	 public MobiBook(final String bkfile, PdbStore pdbStore, 
			ChecksumCodec checksum) throws IndexException 
	 {
		 	try{
				this.fileName = bkfile;
				this.database = pdbStore.openReader(fileName);
				byte[] buffer = this.database.readRecord(0);
		
				this.header = new VoucherSecurity(this.database.readHeaderRecord(),
						buffer, false);
		
				if (!header.checkSecurity(buffer, checksum, fileName)) 
				{		
					pdbStore.exists(pdbStore.getType( fileName));
					pdbStore.exists(fileName);
					throw new IndexException(IndexException.expiredCode);
				}
		
				// Text records start right after the header record
				currentRecord = 1;
				maxTextRecord = this.header.recordCount;
				Logger2.log(2,"nbMaxTextRecord :"+this.maxTextRecord);
		 	}catch(IndexException ie){
		 		this.close(); 
		 		throw ie;
		 	}catch(Exception e){
		 		this.close();
		 		throw new IndexException(IndexException.corruptedCode);
		 	}
		}
	 
	 public String getFileName()
	 {
		 return fileName;
	 }
	 
	public RecordSource getDatabase() 
	{
		return this.database;
	}

	public boolean hasExtraRecords() 
	{
		boolean r = false;
		if (this.header.firstIndexRecord > 0) 
				r =  true;
		return r;
	}

	public boolean hasTrailerFlag() 
	{
		boolean r = false;
		// Tests bit 2 (value 4) of the trailing-byte type flags.
		r = (this.header.trailingByteTypes & 0x0000000000000004L) != 0;
		return r;
	}

	/**
	 * One decoded record. beginPos is the story byte offset of the record start and text holds its
	 * decoded characters. currentPos is the character index of the last requested position, and
	 * binaryLength is the uncompressed byte span used for cache hits. utf8Map exists only for
	 * encoding 65001; without it byte offsets and character indices are the same.
	 */
	public static class TextBuffer 
	{
		public  char[] text; 
		public  int beginPos;
		public  int currentPos; 
		public  int charCount;
		private int binaryLength; 
		private PositionMap utf8Map;

		/**
		 * Converts a record-relative byte offset into a character index and also stores it as
		 * currentPos.
		 */
		private  int toCurrentPosition(int pBufferOffset) 
		{
			if (utf8Map != null)
				currentPos = utf8Map.getCharIndex(pBufferOffset);				
			else
				currentPos = pBufferOffset;
			return currentPos;
		}
		
		private boolean hasUtf8Map() 
		{
			return utf8Map != null;
		}

		/**
		 * Turns a character index back into a byte offset through the map and adds beginPos,
		 * giving an absolute story position.
		 */
		public int getEndIndex(int index) 
		{
			int newIndex;
			if (hasUtf8Map())
				newIndex = utf8Map.getOffset(index);
			else
				newIndex = index;
			return beginPos + newIndex;
		}
		
		public int mapToRaw(int index) 
		{
			int newIndex;
			if (hasUtf8Map())
				newIndex = utf8Map.getCharIndex(index);
			else
				newIndex = index;
			return newIndex;
		}
	}

	public int getBufferEnd(TextBuffer buffer) 
	{	
		// Clipped to storyLength so the last record, whose nominal size may exceed the story, ends
		// at the story end.
		int end = buffer.beginPos + buffer.binaryLength;
			if (end > this.header.storyLength) 
				end = this.header.storyLength;
			return end;
	}

	public TextBuffer readBuffer(int position) 
	{
		// A cache hit needs beginPos <= position < beginPos + binaryLength and position before
		// storyLength.
		if (currentBuffer != null && currentBuffer.beginPos <= position && position < this.header.storyLength && (currentBuffer.beginPos + currentBuffer.binaryLength) > position) 
		{
			Logger2.log(2,"this buffer is cached --> first cached buffer used");
			currentBuffer.toCurrentPosition(position - currentBuffer.beginPos);
			Logger2.log(2,"Buffer informations:text nb characters="+currentBuffer.charCount+" ,begin pos="+currentBuffer.beginPos+", current Pos="+currentBuffer.currentPos+" ,binary uncompressed length="+currentBuffer.binaryLength);
			return currentBuffer;
		}else if (previousBuffer != null && previousBuffer.beginPos <= position && position < this.header.storyLength && (previousBuffer.beginPos + previousBuffer.binaryLength) > position) 
		{
			Logger2.log(2,"this buffer is cached --> second cached buffer used");
			previousBuffer.toCurrentPosition(position - previousBuffer.beginPos);
			// A hit on the older slot swaps the slots, so the buffer just used becomes current.
			TextBuffer temp = currentBuffer;
			currentBuffer = previousBuffer;
			previousBuffer  = temp;
			Logger2.log(2,"Buffer informations:text nb characters="+currentBuffer.charCount+" ,begin pos="+currentBuffer.beginPos+", current Pos="+currentBuffer.currentPos+" ,binary uncompressed length="+currentBuffer.binaryLength);
			return currentBuffer;
		}else{
			TextBuffer buf = new TextBuffer();
			
			// On a miss, a null return leaves both cached buffers unchanged.
			this.currentRecord = this.recordForPosition(position);
			Logger2.log(2,"record "+this.currentRecord+" is requested");
			if (this.currentRecord > 0 && this.currentRecord <= this.maxTextRecord && position < this.header.storyLength) 
			{
				byte buffer[] = this.database.readRecord(this.currentRecord);
				Logger2.log(2,"record got from the file, size of this buffer is "+buffer.length);
				byte[] binary = new byte[buffer.length];
				System.arraycopy(buffer, 0, binary, 0, buffer.length);
				byte[] decompressed = null;
				int length = 0;
				int uncompressedSize = this.header.recordSize;
				// Trailing entries are measured first, and the working array is sized without
				// them.
				int trailingBytesSize = getMultibyteTrailerSize(binary,this.header.trailingByteTypes);
				byte[] uncryptedBinary = new byte[binary.length - trailingBytesSize];
			
				int trailerSize = 0;
				
				 // A nonzero palmSpare2 sends the text bytes through StreamCipher with the header
				 // key.
				 if (this.header.palmSpare2 != 0) 
				{
					StreamCipher cipherEngine = new StreamCipher();
					// 72: Huffman/CDIC compression
					if ((this.header.palmVersion & 0xFF) == 72) 
					{
						// For type 72 the trailer size is read from the raw bytes, only the bytes
						// before the trailer are deciphered, and the trailer is then copied
						// unchanged to the same offset.
						trailerSize = getTrailerSize(binary,binary.length - trailingBytesSize, this.header.textEncoding);
						Logger2.logIf(8,trailerSize>1,"enfin !!!");
						cipherEngine.process
						(
								this.header.getKey(), binary, 0, uncryptedBinary, 0, binary.length- trailingBytesSize - trailerSize, true
						);
						System.arraycopy(binary, binary.length
								- trailingBytesSize - trailerSize,
								uncryptedBinary, binary.length
										- trailingBytesSize - trailerSize,
								trailerSize);
					}else
					{
						// Otherwise all text bytes are deciphered and the trailer size is read
						// from the result.
						cipherEngine.process(this.header.getKey(), binary, 0,
								uncryptedBinary, 0, binary.length
										- trailingBytesSize, true);
						trailerSize = getTrailerSize(uncryptedBinary, uncryptedBinary.length,
								this.header.textEncoding);
					}
				}else{
					System.arraycopy(binary, 0, uncryptedBinary, 0, binary.length- trailingBytesSize);
					trailerSize = getTrailerSize(uncryptedBinary, uncryptedBinary.length,this.header.textEncoding);
					}
				 
				 switch (this.header.palmVersion & 0xFF) 
				 {
					 	// no compression
					 	case 1:
							decompressed = uncryptedBinary;
							length = uncryptedBinary.length;
							// Uncompressed encoding-65001 text keeps its trailer in place; length
							// drops the final count byte and trailerSize is zeroed so end does not
							// count it twice.
							if (this.header.textEncoding == 65001) 
							{
								trailerSize = 0;
								length--;
							}
						break;
						
					 	// PalmDoc compression
					 	case 2:
					 		Logger2.log(2,"Decompress PalmDoc Compression");
							decompressed = new byte[this.header.recordSize+ SLACK_BYTES];
							// The trailer is kept out of the compressed input, then appended right
							// after the output, so end = length + trailerSize covers both.
							length = decompressPalmDoc(uncryptedBinary, decompressed,uncryptedBinary.length - trailerSize);
							trailerSize = appendTrailer(decompressed,length, uncryptedBinary,this.header.textEncoding);
						break;
					
						 // Huffman/CDIC compression
						 case 72:
							if (this.huffDecoder == null) 
							{
								try
								{
								this.huffDecoder = new HuffCdicReader(this.database,
										this.header.huffmanDictOffset,
										this.header.huffmanDictLength);
								}catch(IOException e){
									Logger2.logException(8, "File corrupt",e);
									this.huffDecoder = null;
								}		
								
								// A failed decoder leaves decompressed null, so this read returns
								// null.
								if(this.huffDecoder == null)
									break;
							}
							
							if (this.huffIndex == null)
								initHuffIndex();
							// Type 72 takes this record's uncompressed size from the index rather
							// than the fixed recordSize; it also becomes binaryLength for cache
							// tests.
							uncompressedSize = this.huffIndex
									.getRecordOffset(this.currentRecord);
							decompressed = new byte[uncompressedSize
									+ trailerSize];
							length = this.huffDecoder
									.decompress(uncryptedBinary, decompressed,
											uncryptedBinary.length
													- trailerSize);
							trailerSize = appendTrailer(decompressed,
									length, uncryptedBinary,
									this.header.textEncoding);
							// A size mismatch is only logged; the buffer is still built.
							Logger2.logIf(8, uncompressedSize != (length + trailerSize),"EBook.java : error size after huffdic decompression");
						break;
						default:
							trailerSize = 0;
							Logger2.log(8, "Should not be default in decompression");
						break;
					 }
				 
				int end = length + trailerSize;
				int offset = 0;
				if(decompressed==null)
				{
					Logger2.log(8,"decompressed is null");
					return null;
				}
			
				// Decoding begins after the leading bytes counted by
				// PositionMap.countLeadingContinuation.
				if (this.header.textEncoding == 65001 && decompressed!=null)
					offset = PositionMap.countLeadingContinuation(decompressed);

				buf.text = CharProps.decodeChars(decompressed, offset, end	- offset, this.header.textEncoding);
				if (buf.text == null) 
				{
					Logger2.log(8,"decoding encoding failed");
					return null;
				}
				
				buf.beginPos = positionOfRecord(currentRecord);

				if (this.header.textEncoding == 65001) 
					buf.utf8Map = new PositionMap(decompressed, end,
							position - buf.beginPos);
				
				// beginPos and utf8Map must be set before this call, since it uses both.
				buf.toCurrentPosition(position - buf.beginPos);	
				buf.charCount = buf.text.length;	
				buf.binaryLength = uncompressedSize;
				Logger2.log(2, "Buffer created:text nb characters="+buf.charCount+" ,begin pos="+buf.beginPos+", current Pos="+buf.currentPos+" ,binary uncompressed length="+buf.binaryLength);
				if(buf.text!=null)
				{
					// The new buffer becomes current and the older previous buffer is dropped.
					previousBuffer = currentBuffer;
					currentBuffer = buf;
					return buf;
				}else
				{
					Logger2.log(8,"current Buffer has no text");
					return null;
				}
			
		}
		}
		return null;
	}
	
	private void initHuffIndex()
	 {
		 this.huffIndex =
		new CdicIndex(this.database, this.header.huffmanTableOffset,
				this.header.huffmanTableLength);
	 }

	int recordForPosition(int offset)
	{ 
		int lRecordIndex = 0;
		if ((this.header.palmVersion & 0xFF) == 72) 
		{
			if (this.huffIndex == null)
				 initHuffIndex();
			lRecordIndex = this.huffIndex.findRecordIndex(offset);
		}else{
				// Fixed-size records: with recordSize 4096, offset 10000 gives 10000/4096 + 1 =
				// record 3, the +1 skipping the header record.
				lRecordIndex = (offset / (this.header.recordSize)) + 1;
				Logger2.log(2,"num record of absolute position "+offset+" is "+lRecordIndex);
			}
		
		return lRecordIndex;
		}
	 
	int positionOfRecord(int index) 
	{
		int lRecordPos = 0;
		if ((this.header.palmVersion & 0xFF) == 72) 
		{
			if (this.huffIndex == null)
				initHuffIndex();
			lRecordPos = this.huffIndex.getRecordPosition(index);
		}else
				lRecordPos = (index - 1)* (this.header.recordSize);
		return lRecordPos;
	}
	
	public byte[] getRawRecord(int bitmapIndex) 
	{ 
		byte[] image = null;
		// Embedded records are numbered from embedBase, with bitmapIndex 1-based; an index out of
		// range returns null.
		int recordNumber = this.header.embedBase + bitmapIndex - 1;
		if (recordNumber < this.database.getCreationTime() && recordNumber > 0)
			image = this.database.readRecord(recordNumber);
		return image;
		}
	
	 
	 public void setCharsPerPage(int dispWidth, int dispHeight, int fontSize) 
	 {
		// The shift binds looser than division, so the quotient is taken first: 240x320 at font 16
		// gives 76800*14/256 = 4200, then >> 3 = 525, and never less than 20.
		charsPerPage = dispWidth * dispHeight * 14
				/ (fontSize * fontSize) >> 3;

		if (charsPerPage < MIN_CHARS_PER_PAGE)
			charsPerPage = MIN_CHARS_PER_PAGE;
	}
	 
	 public static int computeCacheSize(int displayWidth, int displayHeight,int fontSize)
	 {
		// For 240x320 at font 16: pageSize 300 and round 20, so 20<<6 + 300<<2 = 1280 + 1200 =
		// 2480, with a floor of 100.
		int pageSize = displayWidth * displayHeight / (fontSize * fontSize);
		int round = displayHeight / fontSize;
		int iCacheSize = (round << 6) + (pageSize << 2);
		if (iCacheSize < MIN_CACHE_SIZE)
			iCacheSize = MIN_CACHE_SIZE;

		return iCacheSize;
	}
	 
	public int getPageCount(int imgAlt ) 
	{
		int lPageCount = 1;
		if (charsPerPage <= 0) lPageCount = 1;
		else if ((imgAlt > 0)
				&& (imgAlt >= 0))
			lPageCount = imgAlt / charsPerPage + 1; 
		return lPageCount;
	}	
	
	public int getPageOffset(int pageNum) 
	{
			int lChar = 0;

			if (pageNum < 1) 
			{
				Logger2.log(8,"error : pageNumber < 1");
				return lChar;
			}
			// Pages are 1-based: page 3 at 525 per page starts at character 1050.
			lChar = (pageNum - 1) * charsPerPage;

		return lChar;
	}

	 
	public void close() 
	{
		Logger2.log(2,"Close Book");
		// The null check lets the constructor's failure path call close before the store is open.
		if (this.database != null) 
				this.database.close();
		 
		 
		currentBuffer = null;
		previousBuffer = null;
	}

	/**
	 * Only file version 6 and above carry trailers. Returns every trailing entry of the record
	 * that holds position, copied from the record end, or null otherwise.
	 */
	private byte[] readTrailer(int position) 
	{
		byte[] r = null;
	
		if (this.database != null) 
		{
			if (this.header.fileVersion >= 6) 
			{
				int recordNo = recordForPosition(position);
			
				if (recordNo >= 0) 
				{
					byte[] record = this.database.readRecord(recordNo);
				
					if (record != null) 
					{
						int size = getMultibyteTrailerSize(record,
								this.header.trailingByteTypes);
						if (size > 0 && record.length >= size) 
						{
							r = new byte[size];
							System.arraycopy(record, record.length - size, r, 0, size);
						}
					}
				}
			}
		}
		return r;
	}

	 
	private void releaseRecord(byte[] record) 
	{
	}

	 
	/**
	 * Returns the absolute start offset of the record containing pos, or -1 for a negative pos.
	 */
	private int getTableIndexForPosition(int pos) 
	{
		int r = -1, recordNo;
		if (pos >= 0) 
		{
			recordNo = this.recordForPosition(pos);
			if (recordNo >= 0)
				r = this.positionOfRecord(recordNo);
		}	
		return r;
	
	}

	 
	/**
	 * Parses the tags in the record's last trailing entry, collects entry indices from the table
	 * at index's offset up to the tag whose range holds pos, then keeps the entry whose range
	 * covers pos most narrowly.
	 */
	public Position findEntry(int pos, WordIndex index)throws EOFException, TableFormatException 
	{
		Position r = null;
		byte[] record, bwt;
		int reference = 0;
	
		if ((this.database != null) && (index != null) && (pos >= 0)) 
		{
			record = this.readTrailer(pos);
		
			if (record != null) 
			{
				bwt = getTrailingBytes(record, 0x0002, this.header.trailingByteTypes);

				if (bwt != null) 
				{
				int  i, baseLimit, lowerLimit, entryIndex;
				int trailerTableIndex = -1;
				int trailerEntryIndex = -1;
				int ultimate_;
				ByteReader reader;
				boolean fLast = false;				
				boolean fZeroEnd = false;
				Vector entries = new Vector();
				
				reader = new ByteReader(bwt, true);
				
				// Pick the absolute offset at which this batch of index entries is located
				baseLimit = this.getTableIndexForPosition(pos);
				lowerLimit = baseLimit;
				TagCursor cursor = new TagCursor(reader);

				// Parse the section from the tail
				while (!fLast) 
				{
					cursor.reset();
					// A zero return means the tag bytes are used up, which ends the walk.
					if (cursor.readTag() <= 0)
					{
						fLast = true;
						continue;
					}

					// Compute the range
					if (cursor.endValue != -1) 
					{
						if (cursor.endValue == 0)
							fZeroEnd = true;
						// The relative end becomes absolute; the tag whose range [lowerLimit, end)
						// holds pos is the last one parsed.
						cursor.endValue += baseLimit;

						// Check if this is the end of the range we want to visit
						if ((pos >= lowerLimit) && (pos < cursor.endValue))
							fLast = true;
					}

					 
					// A tag without a table value continues from the previous tag's table and last
					// entry index, moved by offsetDelta.
					if (cursor.tableValue == -1) 
					{
						// Take the previous trailer table start index
						cursor.tableValue = trailerTableIndex;
						// Compute the entry index based off the previous trailer
						entryIndex = trailerEntryIndex + cursor.offsetDelta;
					}else
					 	{
						// Explicit table values are relative to eleventhIndexRecord and give their
						// entry index directly.
						cursor.tableValue += this.header.eleventhIndexRecord;
						// This is a restarter point: the entry index is clearly given
						Logger2.logIf(8,cursor.index == -1,"Table index is found but not the entry");
						entryIndex = cursor.index;
						}

					Logger2.logIf(8,cursor.tableValue == -1,"Table index is not found");
					Logger2.logIf(8,entryIndex == -1,"Entry is not found");
					// Only tags in the table matching index.getOffset() add entries, one for each
					// of count consecutive indices.
					if (cursor.tableValue == index.getOffset())
					{
						for (int k = 0; k < cursor.count; k++) 
						{
							entries.addElement(new Integer(entryIndex + k));
						}
					}
					 
					// The last entry of this tag becomes the base for the next relative tag.
					ultimate_ = entryIndex + (cursor.count - 1);

					if (fZeroEnd)
						reference = entries.size();
					if (cursor.endValue != -1 && !fLast) 
					{
						for (i = entries.size(); i < entries.size() - reference; i--)
							entries.removeElementAt(i);
						lowerLimit = cursor.endValue;
					}
					// Prepare the next round
					trailerTableIndex = cursor.tableValue;
					trailerEntryIndex = ultimate_;
					fZeroEnd = false;
				}

				if (entries.size() > 0) 
				{
					int[] range;
					boolean found = false;
					int bestSize = -1;
					int next_;

					PatternTableReader prober = new PatternTableReader(index);
	
					for (int k = 0; k < entries.size(); k++) 
					{
						i = ((Integer) entries.elementAt(k)).intValue();
		
						if ((k <= 0) || entries.elementAt(k) != entries
								.elementAt(k - 1)) 
								{
							range = prober.getValuesAt(i);
	
							// A candidate needs range[0] == 1 and pos inside [range[1], range[1] +
							// range[2]).
							if ((range[0] == 1) && (pos >= range[1])
									&& (pos < range[1] + range[2])) 
							{
								next_ = range[2];
								// The smallest length wins, and on a tie the later entry replaces
								// the earlier.
								if (!found || (found && (next_ <= bestSize))) 
								{
									found = true;
									bestSize = next_;
									r = index.cursorAt(i);
								}
							}
						}
					}
				}
				}
				this.releaseRecord(record); 
			}
		}
		return r;
	}
	
	/**
	 * Decodes the trailing bytes one tag at a time; each readTag overwrites all fields.
	 */
	private class TagCursor 
	{
		private ByteReader bits;
		private int offsetDelta;
		private int tableValue;
		private int endValue;
		private int index;
		private int count;

		private TagCursor(ByteReader reader) { this.bits = reader; }

		private int readTag()throws EOFException 
		{
			int rc = 0;

			if (this.bits.remaining() > 0) {

				this.offsetDelta = 0;
				this.endValue = -1;
				this.tableValue = -1;
				this.index = -1;
				this.count = 1;
				// The header value's bits choose the fields that follow. For example, 0x15 sets
				// bits 0, 2 and 4, giving offsetDelta 1, then a count byte, then an end value.
				int iHeaderSpecifier = this.bits.readVarInt();
				if (this.bits.getPosition() > 0) 
				{
					// With bit 1 set, a table value follows and index is header >>> 3; otherwise
					// bit 3 makes the delta header >>> 4 negative.
					if ((iHeaderSpecifier & 0x02) != 0)
					{
						this.tableValue = this.bits.readVarInt();
						this.index = iHeaderSpecifier >>> 3;
					}else if ((iHeaderSpecifier & 0x08) != 0)
							this.offsetDelta = -(iHeaderSpecifier >>> 4);
						else
							this.offsetDelta = iHeaderSpecifier >>> 4;
				
					if ((iHeaderSpecifier & 0x04) != 0) 
						this.count = this.bits.readByte();

					if ((iHeaderSpecifier & 0x01) != 0)
							this.endValue = this.bits.readVarInt();
				}
				// Returns the reader position after the tag, or 0 when no bytes remained.
				rc = this.bits.getPosition();
			}
			return rc;
		}

		 
		/**
		 * Restores the same defaults readTag sets, so fields from the previous tag never leak into
		 * the next.
		 */
		private void reset() {
			this.offsetDelta = 0;
			this.endValue = -1;
			this.tableValue = -1;
			this.index = -1;
			this.count = 1;
		}
	}

}
