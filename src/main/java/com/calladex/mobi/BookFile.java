package com.calladex.mobi;

import com.g.a.layout.IndexException;
import com.app.core.log.Logger2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class BookFile {

	/** Header flag set when the file carries a metadata block */
	private static final int METADATA_FLAG = 0x40;

	/** Length of metadata header */
	private static final int METADATA_HEADER_SIZE = 12;

	/** Length of metadata record header */
	private static final int RECORD_HEADER_SIZE = 8;

	/** "EXTH" */
	private static final int METADATA_MAGIC = 0x45585448;

	/** metadata records */
	private BookRecord[] records;

	/** book guid */
	private String guid;

	/**
	 * Loads metadata from array of bytes.
	 * 
	 * @param fullData
	 *            binary image of whole file
	 * @param metadata
	 *            metadata block. Metadata loaded from this block.
	 * @throws BookException
	 *             on corrupt file exception
	 */
	public void loadFromBytes(byte[] fullData, byte[] metadata)
			throws BookException {
		// extract header from metadata[]
		MobiHeader header;
		try {
			header = new MobiHeader(fullData, metadata, true);
		} catch (IndexException ex)
		{
			throw new BookException("Invalid book exception.");

		}
		loadRecords(header, metadata);
	}

	/**
	 * Load records from the specified block using information from header.
	 * 
	 * @param header
	 *            MobiHeader
	 * @param metadata
	 *            metadata block containing records data
	 * @throws BookException
	 *             on unsupported or invalid file format
	 */
	public void loadRecords(MobiHeader header, byte[] metadata)
			throws BookException {
		MetadataLayout layout;

		// read header, get metadata offset
		layout = readHeader(header, metadata);

		// retrieve BookGUID for file.
		guid = layout.header.getUniqueName();

		if (layout.recordCount < 0
				|| layout.recordCount > metadata.length / RECORD_HEADER_SIZE) {
			throw new BookException("Invalid file format");
		}

		if (layout.recordCount > 0) {
			records = new BookRecord[layout.recordCount];
			// read records, advancing the record offset each time
			for (int i = 0; i < layout.recordCount; i++) {
				layout.recordRange.start = skipBlock(metadata,
						layout.recordRange.start);
				checkRecord(metadata, layout.recordRange.start);
				records[i] = readRecord(metadata, layout.recordRange.start,
						layout.codepage);
			}
		} else {
			records = new BookRecord[0];
		}
	}

	/**
	 * Write the records in the BookFile to the binary file represented by
	 * fileData. This function does not actual update a file.
	 * 
	 * @param fileData
	 *            array of bytes representing the file. This array must be large
	 *            enough to contain the metadata if this is replacing data.
	 * @throws BookException
	 *             on invalid file format
	 */
	public void writeMetadata(byte[] fileData) throws BookException {
		MobiHeader header;

		// extract header from fileData[]
		try {
			header = new MobiHeader(null, fileData, true);
		} catch (IndexException ex)
		{
			throw new BookException("Invalid Book Header");
		}

		MetadataLayout layout = readHeader(header, fileData);

		byte[] mbuffer = serializeRecords(layout.codepage);
		if (mbuffer == null)
			mbuffer = new byte[0];

		// set the flag when there is metadata, clear it otherwise
		if (mbuffer.length > 0) {
			layout.header.reserved3 = layout.header.reserved3
					| BookFile.METADATA_FLAG;
		} else {
			layout.header.reserved3 = layout.header.reserved3
					& ~BookFile.METADATA_FLAG;
		}

		if (mbuffer.length > layout.recordRange.length) {
			// appending records

			// make sure file data has room
			if (layout.dataRange.start + layout.dataRange.length
					+ mbuffer.length - layout.recordRange.length > fileData.length) {
				throw new BookException(
						"master record too small for new metadata");
			}
		}

		if (mbuffer.length > layout.recordRange.length) {
			// inserting metadata block into structure we need to shift
			// subsequent data
			// to make room.
			shiftBytes(fileData, new Span(layout.recordRange.start
					+ layout.recordRange.length, mbuffer.length
					- layout.recordRange.length), layout.header);
		}

		// write the file header
		layout.header.writeHeader(fileData, 0);

		// clear old metadata
		for (int i = 0; i < layout.recordRange.length; i++)
			fileData[layout.recordRange.start + i] = 0;

		// records are already zero byte padded boundaries. Write it on desired
		// boundary.
		System.arraycopy(mbuffer, 0, fileData, layout.recordRange.start,
				mbuffer.length);
	}

	/**
	 * Retrieves array of BookRecords in this file
	 * 
	 * @return records of this file
	 */
	public BookRecord[] getRecords() {
		return records;
	}

	/**
	 * Parses records in book file to generate metadata.
	 * 
	 * @return metadata parsed from records.
	 */
	public BookMetadata buildMetadata() {

		// parse metadata from records
		return parseMetadata(records);
	}

	/**
	 * Extract metadata from array of records.
	 * 
	 * @param records
	 *            array of records with metadata.
	 * @return Metadata extracted from records.
	 */
	public static IndexedMetadata parseMetadata(BookRecord[] records) {
		IndexedMetadata metadata = new IndexedMetadata();
		int i, j;
		int subjectCount = 0;

		for (i = 0; (records != null) && (i < records.length); i++) {
			BookRecord r = records[i];
			switch (r.getType()) {
			case BookRecord.TYPE_1:
				metadata.title = r.getText();
				break;
			case BookRecord.TYPE_2:
				metadata.author = r.getText();
				break;
			case BookRecord.TYPE_3:
				metadata.publisher = r.getText();
				break;
			case BookRecord.TYPE_100:
				subjectCount++;
				break;
			case BookRecord.TYPE_101:
				metadata.description = r.getText();
				break;
			case BookRecord.TYPE_102:
				metadata.imprint = r.getText();
				break;
			case BookRecord.TYPE_104:
				metadata.isbn = r.getText();
				break;
			case BookRecord.TYPE_105:
				metadata.subject = r.getText();
				break;
			case BookRecord.TYPE_110:
				metadata.contributor = r.getText();
				break;
			case BookRecord.TYPE_106:
				metadata.publishingDate = r.getText();
				break;
			case BookRecord.TYPE_113:
				metadata.rights = r.getText();
				break;
			case BookRecord.TYPE_114:
				metadata.coverOffset = ByteReader.readIntAt(r.getData(), 0,
						true);
				break;
			case BookRecord.TYPE_115:
				metadata.thumbOffset = ByteReader.readIntAt(r.getData(), 0,
						true);
				break;
			case BookRecord.TYPE_201:
				metadata.primaryIndex = ByteReader.readIntAt(r.getData(), 0,
						true);
				break;
			case BookRecord.TYPE_202:
				metadata.secondaryIndex = ByteReader.readIntAt(r.getData(), 0,
						true);
				break;
			case BookRecord.TYPE_203:
				metadata.fakeCover = ByteReader.readIntAt(r.getData(), 0,
						true);
				break;
			case BookRecord.TYPE_116:
				metadata.tertiaryIndex = ByteReader.readIntAt(r.getData(), 0,
						true);
				break;
			case BookRecord.TYPE_503:
				metadata.extraText = r.getText();
				break;
			default:
				break;
			}
		}

		// combine similar records
		if (subjectCount > 0) {
			metadata.subjects = new String[subjectCount];
			subjectCount = 0;
			for (j = 0; j < records.length; j++) {
				if (records[j].getType() == BookRecord.TYPE_100)
					metadata.subjects[subjectCount++] = records[j].getText();
			}
		}

		return metadata;
	}

	/**
	 * Persists records to stream.
	 * 
	 * @param os
	 *            data output
	 * @param records
	 *            aray of records to persist
	 */
	public static void writeRecords(DataOutputStream os, BookRecord[] records)
			throws IOException {
		if (records != null) {
			os.writeInt(records.length);
			for (int i = 0; i < records.length; i++) {
				os.writeInt(records[i].getType());
				os.writeBoolean(records[i].isBinary());
				if (records[i].isBinary()) {
					os.writeInt(records[i].getData().length);
					os.write(records[i].getData());
				} else {
					os.writeUTF(records[i].getText());
				}
			}
		}
	}

	/**
	 * Reads a set of records from the stream.
	 * 
	 * @param is
	 *            data input
	 * @return array of records read, or null if the stream is null
	 * @throws IOException
	 */
	public static BookRecord[] readRecords(DataInputStream is)
			throws IOException {
		BookRecord[] records = null;
		if (is != null) {
			int c = is.readInt();
			records = new BookRecord[c];
			for (int i = 0; i < c; i++) {
				byte[] data;
				int type = is.readInt();
				boolean binary = is.readBoolean();
				if (binary) {
					data = new byte[is.readInt()];
					is.readFully(data);
					records[i] = new BookRecord(data, type);
				} else {
					String text = is.readUTF();
					records[i] = new BookRecord(text, type);
				}
			}
		}
		return records;
	}

	/**
	 * Update record list with metadata.
	 * 
	 * @param metadata
	 *            metadata whose set values replace the matching records
	 */
	public void setMetadata(BookMetadata metadata) {
		Vector records1 = new Vector();
		if (records != null) {
			for (int i = 0; i < records.length; i++) {
				addRecord(records1, records[i], false);
			}
		}

		if (metadata.title != null) {
			addRecord(records1, new BookRecord(metadata.title,
					BookRecord.TYPE_1), true);
		}

		if (metadata.author != null) {
			addRecord(records1, new BookRecord(metadata.author,
					BookRecord.TYPE_2), true);
		}

		if (metadata.publisher != null) {
			addRecord(records1, new BookRecord(metadata.publisher,
					BookRecord.TYPE_3), true);
		}

		if (metadata.subjects != null) {
			for (int i = 0; i < metadata.subjects.length; i++) {
				addRecord(records1, new BookRecord(metadata.subjects[i],
						BookRecord.TYPE_100), (i == 0));
			}
		}

		if (metadata.description != null) {
			addRecord(records1, new BookRecord(metadata.description,
					BookRecord.TYPE_101), true);
		}

		if (metadata.imprint != null) {
			addRecord(records1, new BookRecord(metadata.imprint,
					BookRecord.TYPE_102), true);
		}

		if (metadata.isbn != null) {
			addRecord(records1, new BookRecord(metadata.isbn,
					BookRecord.TYPE_104), true);
		}

		if (metadata.subject != null) {
			addRecord(records1, new BookRecord(metadata.subject,
					BookRecord.TYPE_105), true);
		}

		if (metadata.contributor != null) {
			addRecord(records1, new BookRecord(metadata.contributor,
					BookRecord.TYPE_110), true);
		}

		if (metadata.publishingDate != null) {
			addRecord(records1, new BookRecord(metadata.publishingDate,
					BookRecord.TYPE_106), true);
		}

		if (metadata.rights != null) {
			addRecord(records1, new BookRecord(metadata.rights,
					BookRecord.TYPE_113), true);
		}

		if (metadata.extraText != null) {
			addRecord(records1, new BookRecord(metadata.extraText,
					BookRecord.TYPE_503), true);
		}

		if (metadata.coverOffset >= 0) {
			byte[] data = new byte[4];
			writeInt(metadata.coverOffset, data, 0);
			addRecord(records1, new BookRecord(data, BookRecord.TYPE_114), true);
		}

		if (metadata.thumbOffset >= 0) {
			byte[] data = new byte[4];
			writeInt(metadata.thumbOffset, data, 0);
			addRecord(records1, new BookRecord(data, BookRecord.TYPE_115), true);
		}

		this.records = new BookRecord[records1.size()];
		records1.copyInto(records);
	}

	/**
	 * Writes the records to a byte array.
	 */
	private byte[] serializeRecords(int codepage) {
		byte[] buffer;
		MetadataHeader header = new MetadataHeader();
		RecordHeader rheader = new RecordHeader();
		int len;
		int i;

		if (getRecords().length == 0) {
			// no records means no metadata
			return null;
		}

		// compute length
		len = 0;

		// compute length of header;
		len += METADATA_HEADER_SIZE;

		for (i = 0; i < getRecords().length; i++) {
			BookRecord r = getRecords()[i];
			if (r.isBinary() == false) {
				// make sure encoding matches document
				try {
					r.data = r.getText().getBytes(
							(codepage == 1252) ? "WINDOWS-1252" : "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					// can't recover;
					try {
						r.data = r.getText().getBytes(
								(codepage == 1252) ? "ISO-8859-1" : "UTF-8");
					}catch (UnsupportedEncodingException ex2) {
						// can't recover;
					}
				}

			}
			len += RECORD_HEADER_SIZE;
			len += r.getData().length;
		}

		// add padding
		while ((len & 3) != 0) {
			len += 1;
		}

		// allocate data block
		buffer = new byte[len];

		// write the header
		int start = 0;
		header.magic = BookFile.METADATA_MAGIC;
		header.size = len;
		header.count = getRecords().length;

		start += writeInt(header.magic, buffer, start);
		start += writeInt(header.size, buffer, start);
		start += writeInt(header.count, buffer, start);

		// write records;
		for (i = 0; i < getRecords().length; i++) {
			BookRecord r = getRecords()[i];
			rheader.type = r.getType();
			rheader.length = RECORD_HEADER_SIZE + r.getData().length;

			start += writeInt(rheader.type, buffer, start);
			start += writeInt(rheader.length, buffer, start);

			System.arraycopy(r.getData(), 0, buffer, start, r.getData().length);

			start += r.getData().length;
		}
		return buffer;
	}

	/**
	 * Adds records to the current set of records in BookFile. If replace is
	 * true, then records of the same type are overwritten.
	 * 
	 * @param records
	 *            -- array of records to add or override
	 * @param replace
	 *            - if true then records with same types overwrite existing
	 *            records.
	 */
	public void addRecords(BookRecord[] records, boolean replace) {
		Vector records1 = new Vector();

		if (this.records != null) {
			for (int i = 0; i < this.records.length; i++) {
				addRecord(records1, this.records[i], false);
			}
		}

		for (int i = 0; i < records.length; i++) {
			addRecord(records1, records[i], replace);
		}

		this.records = new BookRecord[records1.size()];
		records1.copyInto(this.records);
	}

	public boolean verifyGuid(String guid, int drmFlags) {
		if (guid.equals(this.guid)) {
			// encode the drm flags; no record is added
			byte[] data = new byte[4];
			writeInt(drmFlags, data, 0);
			addRecords(new BookRecord[] {}, true);

			return true;
		}

		Logger2.log(8, "Wrong GUID");

		return false;
	}

	// utility functions

	/**
	 * Add a record to the vector of records.
	 * 
	 * @param records1
	 *            Vector to add record records to.
	 * @param record
	 *            record to add.
	 * @param override
	 *            if true then records of the same type are removed.
	 */
	private static void addRecord(Vector records1, BookRecord record,
			boolean override) {
		if (override) {
			for (int i = 0; i < records1.size();) {
				if (((BookRecord) records1.elementAt(i)).getType() == record
						.getType()) {
					records1.removeElementAt(i);
				} else {
					i++;
				}
			}
		}
		records1.addElement(record);
	}

	/**
	 * Open and decode header
	 * 
	 * @param bookData
	 *            filedata
	 * @param header
	 *            MobiHeader, containing input
	 * @return layout of the metadata block
	 * @throws BookException
	 *             on too old file version or bad metadata header.
	 */
	private static MetadataLayout readHeader(MobiHeader header, byte[] bookData)
			throws BookException {
		MetadataLayout layout = new MetadataLayout();

		layout.header = header;
		if (layout.header.fileVersion < 4) {
			throw new BookException(
					"File format too old. Must be FFV 4 at least.");
		}
		// skip past header
		layout.recordRange = new Span(
				layout.header.headerLength + 16, 0);

		layout.codepage = layout.header.textEncoding;
		layout.dataRange = new Span(layout.header.titleOffset,
				layout.header.titleLength);

		layout.dataRange.merge(new Span(layout.header.voucherOffset,
				layout.header.voucherLength));
		layout.dataRange.merge(new Span(layout.header.reserved5,
				layout.header.reserved6));

		if (layout.dataRange.length == 0) {
			// book starts after ffv +header + metadata blocks.
			layout.recordRange.length = bookData.length
					- layout.recordRange.start;
		} else {
			// book starts after this metadata block.
			layout.recordRange.length = layout.dataRange.start
					- layout.recordRange.start;
		}

		if ((layout.header.reserved3 & BookFile.METADATA_FLAG) == 0) {
			// file does not have metadata
			return layout;
		}

		if (layout.recordRange.start < 0
				|| layout.recordRange.start > bookData.length
						- METADATA_HEADER_SIZE) {
			throw new BookException("Invalid file format");
		}

		layout.hasMetadata = true;
		MetadataHeader mheader = new MetadataHeader();
		mheader.magic = readInt(bookData, layout.recordRange.start);
		mheader.size = readInt(bookData, layout.recordRange.start + 4);
		mheader.count = readInt(bookData, layout.recordRange.start + 8);
		if (mheader.magic != BookFile.METADATA_MAGIC) {
			Logger2.log(8, "Invalid file format for metadata");
			throw new BookException("Invalid file format");
		}

		layout.recordCount = mheader.count;

		return layout;
	}

	/**
	 * Shift bytes in file from span.start.
	 * 
	 * @param bookData
	 *            - book data
	 * @param span
	 *            - offset length to add to each following offset & update
	 *            offsets moved.
	 */
	private void shiftBytes(byte[] bookData, Span span, MobiHeader header) {
		// move data to open up space in main header
		for (int i = bookData.length - span.start - span.length - 1; i >= 0; i--) {
			bookData[span.start + span.length + i] = bookData[span.start + i];
		}
		// clear opened space
		for (int i = 0; i < span.length; i++) {
			bookData[span.start + i] = 0;
		}

		// readjust all known offsets
		if ((header.titleOffset != -1) && (header.titleOffset >= span.start))
			header.titleOffset += span.length;
		if ((header.voucherOffset != -1)
				&& (header.voucherOffset >= span.start))
			header.voucherOffset += span.length;

		if ((header.reserved5 != -1) && (header.reserved5 >= span.start))
			header.reserved5 += span.length;

		if ((header.reserved7 == -1) && (header.flowCount == 0x1000000)) {
			header.flowCount = 1;
		}
	}

	/**
	 * Given a metadata offset, compute next metadata record offset. If metadata
	 * starts with metadata header, this is just dropped.
	 * 
	 * @return new metadata offset
	 */
	private static int skipBlock(byte[] bookData, int offset) {
		int start = offset;

		if (readInt(bookData, start) == METADATA_MAGIC) {
			// just drop the metadata header
			start += METADATA_HEADER_SIZE;
		} else {
			RecordHeader r = new RecordHeader();
			r.type = readInt(bookData, start);
			r.length = readInt(bookData, start + 4);

			// advance
			start += r.length;
		}

		return start;
	}

	/**
	 * Get the metadata record at the position specified in bookData
	 * 
	 * @return record read at offset.
	 */
	private static BookRecord readRecord(byte[] bookData, int offset,
			int codepage) {
		// retrieve record header
		RecordHeader header = new RecordHeader();

		header.type = readInt(bookData, offset);
		header.length = readInt(bookData, offset + 4);

		BookRecord record = new BookRecord(new byte[header.length
				- BookFile.RECORD_HEADER_SIZE], header.type);
		System.arraycopy(bookData, offset + BookFile.RECORD_HEADER_SIZE,
				record.getData(), 0, record.getData().length);

		// textual records
		switch (record.getType()) {
		case BookRecord.TYPE_1:
		case BookRecord.TYPE_2:
		case BookRecord.TYPE_3:
		case BookRecord.TYPE_99:
		case BookRecord.TYPE_100:
		case BookRecord.TYPE_101:
		case BookRecord.TYPE_102:
		case BookRecord.TYPE_103:
		case BookRecord.TYPE_104:
		case BookRecord.TYPE_105:
		case BookRecord.TYPE_106:
		case BookRecord.TYPE_107:
		case BookRecord.TYPE_108:
		case BookRecord.TYPE_109:
		case BookRecord.TYPE_110:
		case BookRecord.TYPE_111:
		case BookRecord.TYPE_112:
		case BookRecord.TYPE_113:
		case BookRecord.TYPE_200:
		case BookRecord.TYPE_208:
			record.binary = false;
			try {
				record.text = new String(record.getData(),
						(codepage == 1252) ? "WINDOWS-1252" : "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				// can't recover;
				try {
					record.text = new String(record.getData(),
							(codepage == 1252) ? "ISO-8859-1" : "UTF-8");
				} catch (UnsupportedEncodingException ex2) {
					// can't recover;
				}
			}
			break;
		default:
			if ((record.getType() >= BookRecord.TYPE_500)
					&& (record.getType() <= BookRecord.TYPE_599)) {
				record.binary = false;
				try {
					record.text = new String(record.getData(),
							(codepage == 1252) ? "WINDOWS-1252" : "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					// can't recover;
					try {
						record.text = new String(record.getData(),
								(codepage == 1252) ? "ISO-8859-1" : "UTF-8");
					} catch (UnsupportedEncodingException ex2) {
						// can't recover;
					}
				}

			}
		}

		return record;
	}

	/**
	 * Checks that a whole record, header included, lies inside the data.
	 */
	private static void checkRecord(byte[] data, int offset)
			throws BookException {
		if (offset < 0 || offset > data.length - RECORD_HEADER_SIZE) {
			throw new BookException("Invalid file format");
		}
		int length = readInt(data, offset + 4);
		if (length < RECORD_HEADER_SIZE || length > data.length - offset) {
			throw new BookException("Invalid file format");
		}
	}

	private static int readInt(byte[] data, int start) {
		int x = 0;

		x = (x << 8) + (data[start] & 0xff);
		x = (x << 8) + (data[start + 1] & 0xff);
		x = (x << 8) + (data[start + 2] & 0xff);
		x = (x << 8) + (data[start + 3] & 0xff);

		return x;
	}

	private static int writeInt(int i, byte[] data, int start) {
		data[start] = (byte) ((i >> 24) & 0xff);
		data[start + 1] = (byte) ((i >> 16) & 0xff);
		data[start + 2] = (byte) ((i >> 8) & 0xff);
		data[start + 3] = (byte) (i & 0xff);

		return 4;
	}

	// inner classes/structures
	private static class MetadataHeader {
		/** magic (EXTH) */
		public int magic;

		/** size of metadata block only */
		public int size;

		/** number of records */
		public int count;
	}

	private static class RecordHeader {
		/** Type of record */
		public int type;

		/** full length of record (including this header) */
		public int length;
	}

	private static class Span {
		/** start offset */
		int start;

		/** length of record */
		int length;

		Span() {
		}

		Span(int start, int length) {
			this.start = start;
			this.length = length;
		}

		void merge(Span span) {
			if (span.length == 0)
				return;
			if (length == 0) {
				start = span.start;
				length = span.length;
			} else {
				int start0 = start;
				int end0 = start + length;
				int start1 = span.start;
				int end1 = span.start + span.length;

				if (start1 < start0)
					start0 = start1;
				if (end1 > end0)
					end0 = end1;

				start = start0;
				length = end0 - start0;
			}
		}
	}

	private static class MetadataLayout {
		int recordCount;
		Span recordRange;
		Span dataRange;
		int codepage;
		boolean hasMetadata;
		MobiHeader header;
	}
}
