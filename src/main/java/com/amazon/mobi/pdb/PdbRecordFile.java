/*
 * Opens a PDB-format file read-only, checks the record count from its 78-byte header, and loads
 * that header plus the 8-byte-per-record list into one array. readRecord then seeks into the
 * still-open file and returns the bytes between one record's offset and the next. The handle stays
 * open from construction until close(), and failed record reads come back as null rather than as
 * exceptions.
 */
package com.amazon.mobi.pdb;

import com.g.a.mobi.PdbHeaders;
import com.g.a.mobi.RecordSource;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
* Reads records from the file on demand; only the header and record list are kept in memory.
*/
public class PdbRecordFile implements RecordSource {

	private final RandomAccessFile file;
	/**
	 * Holds the header followed by the record list; readHeaderRecord returns this same array, so a
	 * caller that writes into it changes the offsets readRecord uses.
	 */
	private final byte[] data;
	
	private final int fileLength;
	private final int recordCount;
	
	private static final int HEADER_LENGTH = 78;
	private static final int RECORD_INFO_SIZE = 8;
	
	public PdbRecordFile(String fileName) throws IOException {
		this.file = new RandomAccessFile(fileName, "r");
		this.fileLength = (int) file.length();
		byte[] tempHeader = new byte[HEADER_LENGTH];
		file.readFully(tempHeader);
		recordCount = PdbHeaders.readRecordCount(tempHeader);
		// A 1000-byte file allows at most (1000-78)/8 = 115 records; the file is closed before
		// throwing because no object is returned that could close it.
		if(recordCount < 0 || recordCount > (fileLength - HEADER_LENGTH) / RECORD_INFO_SIZE) {
			file.close();
			throw new IOException("PDB wrongly formatted: record list out of the file");
		}
		int recordInfoLength = recordCount*RECORD_INFO_SIZE;
		data = new byte[HEADER_LENGTH+recordInfoLength];
		System.arraycopy(tempHeader, 0, data, 0, HEADER_LENGTH);
		file.readFully(data, HEADER_LENGTH, recordInfoLength);
	}
	@Override
	public void close() {
		try {
			file.close();
		} catch (IOException e) {
		}
	}
	@Override
	public byte[] readHeaderRecord() {
		return this.data;
	}
	@Override
	public int getSize() {
		return PdbHeaders.readModificationTime(this.data);
	}
	@Override
	public byte[] readRecord(int i) {
		try {
			int start = PdbHeaders.readRecordOffset(this.data, i);
			int end;
			// the last record runs to the end of the file
			if(i < this.recordCount-1)
				end = PdbHeaders.readRecordOffset(this.data, i+1);
			else
				end = this.fileLength;
			int length = end-start;
			// A next offset below the current one, or one past the file end, lands in the catch
			// below and yields null.
			if(length < 0 || end < 0 || start < 0 || length > fileLength || end > fileLength || start > fileLength)
				throw new IOException("PDB wrongly formatted: end of record out of the file");
			byte bytes[] = new byte[end-start];
			file.seek(start);
			file.readFully(bytes);
			return bytes;
		} catch (IOException e) {
			return null;
		}
	}
	@Override
	public int getCreationTime() {
		return this.recordCount;
	}
	@Override
	public int getRecordCount() {
		// Number of records read from the header.
		return this.recordCount;
	}	
	
	
	
}
