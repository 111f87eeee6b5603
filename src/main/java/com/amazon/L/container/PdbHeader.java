/*
 * Reads header fields from a byte array in a fixed order through ByteReader: two ints, two shorts,
 * then nine ints, 48 bytes in all. A null array leaves every field zero. If the data runs out, the
 * EOFException is caught and printed; fields already read keep their values and the rest stay
 * zero.
 */
package com.amazon.L.container;

import java.io.EOFException;

import com.calladex.mobi.ByteReader;

public class PdbHeader {
	public static final int HEADER_MAGIC = 0x544E4F43;
	public int headerType;
	public int headerVersion;
	public short encoding;
	public short reserved;
	public int fileSize;
	public int textLength;
	public int recordCount;
	public int recordSize;
	public int encryptionType;
	public int extraFlags;
	public int fileFlags;
	public int firstContentRecord;
	public int lastContentRecord;

	public PdbHeader(byte[] bytes) {
		if (bytes != null) {
			ByteReader reader = new ByteReader(bytes, true);
			try {
				headerType = reader.readInt();
				headerVersion = reader.readInt();
				headerVersion = 0x30;
				encoding = reader.readShort();
		        reserved = reader.readShort();
				fileSize = reader.readInt();
				textLength = reader.readInt();
				recordCount = reader.readInt();
				recordSize = reader.readInt();
				encryptionType = reader.readInt();
				extraFlags = reader.readInt();
		
				fileFlags = reader.readInt();
				firstContentRecord = reader.readInt();
				lastContentRecord = reader.readInt();

			} catch (EOFException ex) {
				ex.printStackTrace();
			}
		}
	}
}
