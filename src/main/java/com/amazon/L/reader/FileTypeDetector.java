/*
 * Static helpers that read MOBI/PDB files and the sourceInfo.xml beside them. Most methods open
 * the file through open, read the PDB header record and record 0, and build a MobiHeader or
 * ExthHeader from them. They then close the source in a finally block, so each call reopens and
 * reparses the file. Open failures surface as IndexException with corruptedCode. getFileKind
 * combines BookMetadata's container type with an EXTH lookup. getSourceKind answers the
 * source-type questions from an XPath query on sourceInfo.xml. Methods that receive a RecordSource
 * from the caller never close it.
 */
package com.amazon.L.reader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import com.amazon.L.container.BookMetadata;
import com.amazon.L.container.BookMetadata.ContainerType;
import com.amazon.L.reader.RecordReader.HxDataKey;
import com.amazon.ebook.mobi.BookException;
import com.amazon.ebook.mobi.ExthHeader;
import com.amazon.ebook.mobi.ExthRecord;
import com.amazon.format.detect.features.BookFeatures;
import com.amazon.mobi.error.CoverImageException;
import com.amazon.mobi.error.EpubToMobiException;
import com.amazon.mobi.error.LocationDumpException;
import com.amazon.mobi.error.TempDirException;
import com.amazon.mobi.pdb.PdbRecordFile;
import com.calladex.mobi.MobiHeader;
import com.g.a.layout.IndexException;
import com.g.a.mobi.PdbHeaders;
import com.g.a.mobi.RecordSource;
import com.norronex.parser.CharProps;

/**
 * Reads the kind, headers and records of MOBI (PDB) files, and the source type that a
 * conversion's sourceInfo.xml records. A file that can't be opened or parsed gives an
 * IndexException with the corrupted code.
 */
public final class FileTypeDetector {

	/** The MOBI text encoding number of UTF-8; any other number is read as Windows-1252. */
	private static final int UTF8_ENCODING = 65001;

	/**
	 * Only static methods, so no instances.
	 */
	private FileTypeDetector() {
	}

	/** Decodes text whose characters are the bytes of the given code page. */
	public static String decodeText(String text, String codePageStr) throws IndexException, CoverImageException {
		// A null text fails with CoverImageException rather than a NullPointerException from
		// getBytes.
		if (text == null) {
			throw new CoverImageException("No text to decode");
		}
		return new String(text.getBytes(StandardCharsets.ISO_8859_1), charsetOf(codePageStr));
	}

	/** The text of a record, read from the source or else from the file. */
	public static String readRecordText(String file, int index, RecordSource rs, String encoding) {
		// The argument stays untouched in rs so the finally block can tell whether this method
		// opened the source itself.
		RecordSource source = rs;
		try {
			if (source == null) {
				source = new PdbRecordFile(file);
			}
			byte[] data = source.readRecord(index);
			return data == null ? null : new String(data, charsetOf(encoding));
		} catch (IOException e) {
			// Read failures return null, the same result as a record that is absent.
			return null;
		} finally {
			// Closes only a source opened here; a caller's source stays open for further reads.
			if (rs == null && source != null) {
				source.close();
			}
		}
	}

	public static int readRecordCount(String filename, RecordSource source) throws IndexException {
		// A given source is used directly, without reopening the file.
		if (source != null) {
			return source.getRecordCount();
		}
		return getRecordNumber(filename);
	}

	public static int getRecordTotal(RecordSource source) {
		return source.getRecordCount();
	}

	/** The first length bytes of a record, or all of it when it is shorter. */
	public static byte[] readRecordBytes(int index, int length, RecordSource source) {
		byte[] data = source.readRecord(index);
		// A record no longer than length is returned itself, with no copy made here.
		if (data == null || data.length <= length) {
			return data;
		}
		byte[] head = new byte[length];
		System.arraycopy(data, 0, head, 0, length);
		return head;
	}

	/** The PDB type tag of a header record, such as BOOK or TEXt. */
	public static int readHeaderValue(byte[] buffer) {
		byte[] tag = new byte[4];
		// The buffer must hold at least 0x40 bytes, or arraycopy throws
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(buffer, 0x3C, tag, 0, 4);
		return readInt(tag);
	}

	public static MobiHeader openBook(String file) throws IndexException {
		RecordSource rs = open(file);
		try {
			return new MobiHeader(rs.readHeaderRecord(), rs.readRecord(0), false);
		} finally {
			rs.close();
		}
	}

	/** Whether the PDB type and creator tags name a MOBI book. */
	public static boolean isMobiFile(String filename) throws IndexException {
		RecordSource rs = open(filename);
		try {
			byte[] header = rs.readHeaderRecord();
			int tag = readHeaderValue(header);
			// The creator tag is the four bytes right after the type tag.
			int creator = readInt(new byte[] {header[0x40], header[0x41], header[0x42], header[0x43]});
			// Two tag pairings count as MOBI: BOOK_MAGIC with MOBI_MAGIC, and TEXT_MAGIC with
			// READ_MAGIC.
			return (tag == BookMetadata.BOOK_MAGIC && creator == BookMetadata.MOBI_MAGIC)
					|| (tag == BookMetadata.TEXT_MAGIC && creator == BookMetadata.READ_MAGIC);
		} finally {
			rs.close();
		}
	}

	/** The number of records of the PDB file. */
	public static int getRecordNumber(String filename) throws IndexException {
		RecordSource rs = open(filename);
		try {
			return rs.getRecordCount();
		} finally {
			rs.close();
		}
	}

	public static String getUniqueId(String file) throws IndexException {
		// Like getVersion, getHeaderLength, countRecords and getNumericLength, this opens and
		// parses the whole book header for a single field.
		return String.valueOf(openBook(file).uniqueId);
	}

	public static int getVersion(String file) throws IndexException {
		return openBook(file).fileVersion;
	}

	/** The number of text records the MOBI header gives. */
	static int countRecords(String file) throws IndexException {
		return openBook(file).recordCount;
	}

	public static boolean hasRecordVersion(String file, int version) throws IndexException {
		return getVersion(file) == version;
	}

	public static boolean hasVersionHeader(int version, MobiHeader header) {
		return header.fileVersion == version;
	}

	public static int getHeaderLength(String file) throws IndexException {
		return openBook(file).headerLength;
	}

	public static boolean checkRecordVersion(RecordSource rs, int version) throws IndexException {
		// Reads through the caller's source and leaves it open.
		return hasVersionHeader(version, new MobiHeader(rs.readHeaderRecord(), rs.readRecord(0), false));
	}

	/** The big-endian int of the first four bytes. */
	public static int readInt(byte[] header) {
		// Masking each byte with 0xFF stops sign extension. For example, {0x00, 0x00, 0x01, 0x02}
		// gives 258, and 0xFF in the top byte yields a negative int as a whole rather than filling
		// every bit.
		return ((header[0] & 0xFF) << 24) | ((header[1] & 0xFF) << 16) | ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
	}

	public static boolean isKf8File(String file) throws IndexException {
		// A file counts as KF8 when its MOBI version equals FileTypeFacade.blockSize.
		return hasRecordVersion(file, FileTypeFacade.blockSize);
	}

	public static long getFileSize(String file) throws IndexException {
		File f = new File(file);
		// A missing path or a directory gives unknownCode, unlike getFileLength, which checks
		// nothing.
		if (!f.isFile()) {
			throw new IndexException(IndexException.unknownCode);
		}
		return f.length();
	}

	public static int getFileLength(String file) {
		// File.length gives 0 for a missing file, and the cast narrows the long length to int.
		return (int) new File(file).length();
	}

	/** The database name in the PDB header. */
	public static String getFileName(String fileName) throws IndexException {
		RecordSource rs = open(fileName);
		try {
			return PdbHeaders.readName(rs.readHeaderRecord());
		} finally {
			rs.close();
		}
	}

	public static String getBookTitle(MobiHeader header) {
		return header.getTitle();
	}

	/** Mobi7, KF8 or, for a Mobi7 book that carries a KF8 part, master MOBI. */
	public static FileType getFileKind(String file) {
		// KF8 container types win first. Any container type other than NORMAL_MOBI7 is reported
		// unknown. Only a Mobi7 container goes on to the EXTH check.
		ContainerType type = BookMetadata.detectContainerType(file);
		if (type == ContainerType.NORMAL_KF8 || type == ContainerType.PURGED_KF8) {
			return FileType.FileTypeKF8;
		}
		if (type != ContainerType.NORMAL_MOBI7) {
			return FileType.FileTypeUnknown;
		}
		try {
			// Only the presence of the EXTH record matters; its value is never read.
			return readExth(file, HxDataKey.HXDATA_Mobi8StartingRecord) != null ? FileType.FileTypeMasterMobi
					: FileType.FileTypeMobi7;
		} catch (IndexException e) {
			// An unreadable EXTH gives unknown rather than an exception, so callers get no
			// exception from this method.
			return FileType.FileTypeUnknown;
		}
	}

	public static ContainerType getBookFeatures(String file) {
		return BookMetadata.detectContainerType(file);
	}

	/**
	 * The source type recorded in sourceInfo.xml (fileType): unknown when the file is missing,
	 * invalid when it names no known type.
	 */
	public static SourceType2 getSourceKind(String contentFile, String sourceInfoFile) throws IOException, TempDirException {
		// Without an explicit path, sourceInfo.xml is looked up in the content file's directory
		// under FileTypeFacade.SOURCE_INFO_FILE_NAME.
		File info = sourceInfoFile != null ? new File(sourceInfoFile)
				: new File(new File(contentFile).getAbsoluteFile().getParentFile(), FileTypeFacade.SOURCE_INFO_FILE_NAME);
		// A missing file means unknown, and nothing is parsed.
		if (!info.isFile()) {
			return SourceType2.SourceTypeUNKNOWN;
		}
		String type;
		try {
			// The XPath result is a string, trimmed so whitespace around the type name does not
			// affect matching.
			type = XPathFactory.newInstance().newXPath().evaluate(FileTypeFacade.SOURCE_INFO_FILE_TYPE_PATH,
					DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(info)).trim();
		} catch (Exception e) {
			// Any parse or XPath failure gives Error, which is distinct from INVALID; INVALID
			// means the file was read but named no known type.
			return SourceType2.Error;
		}
		// Matching is exact and case-sensitive against the FileTypeFacade constants.
		switch (type) {
		case FileTypeFacade.SOURCE_EPUB_ZOPF: return SourceType2.SourceTypeEPUB_ZOPF;
		case FileTypeFacade.SOURCE_HTML: return SourceType2.SourceTypeHTML;
		case FileTypeFacade.SOURCE_OPF: return SourceType2.SourceTypeOPF;
		case FileTypeFacade.SOURCE_XMDF_ZIP: return SourceType2.SourceTypeXMDF;
		case FileTypeFacade.SOURCE_FB2_ZIP: return SourceType2.SourceTypeFB2;
		case FileTypeFacade.SOURCE_UNKNOWN: return SourceType2.SourceTypeUNKNOWN;
		default: return SourceType2.SourceTypeINVALID;
		}
	}

	public static boolean isEpub(String contentFile, String sourceFile) throws IOException, TempDirException {
		// Each of these predicates reparses sourceInfo.xml; call getSourceKind once when several
		// answers are needed.
		return getSourceKind(contentFile, sourceFile) == SourceType2.SourceTypeEPUB_ZOPF;
	}

	public static boolean isHtml(String contentFile, String sourceFile) throws IOException, TempDirException {
		return getSourceKind(contentFile, sourceFile) == SourceType2.SourceTypeHTML;
	}

	public static boolean isOpf(String contentFile, String sourceFile) throws IOException, TempDirException {
		return getSourceKind(contentFile, sourceFile) == SourceType2.SourceTypeOPF;
	}

	public static boolean isXmdf(String contentFile, String sourceFile) throws IOException, TempDirException {
		return getSourceKind(contentFile, sourceFile) == SourceType2.SourceTypeXMDF;
	}

	public static boolean isFb2(String contentFile, String sourceFile) throws IOException, TempDirException {
		return getSourceKind(contentFile, sourceFile) == SourceType2.SourceTypeFB2;
	}

	public static boolean isInvalidSource(String contentFile, String sourceFile) throws IOException, TempDirException {
		return getSourceKind(contentFile, sourceFile) == SourceType2.SourceTypeINVALID;
	}

	public static boolean isUnknownSource(String contentFile, String sourceFile) throws IOException, TempDirException {
		return getSourceKind(contentFile, sourceFile) == SourceType2.SourceTypeUNKNOWN;
	}

	/** The book's metadata with the source type of its sourceInfo.xml. */
	public static BookFeatures extractBookFeatures(String contentFile, String sourceInfoFile)
			throws TempDirException, IOException, EpubToMobiException, IndexException {
		// The book is read first, so an unreadable MOBI fails before sourceInfo.xml is parsed.
		BookFeatures features = parseMetadata(contentFile, sourceInfoFile);
		features.setType(getSourceKind(contentFile, sourceInfoFile).name());
		return features;
	}

	/** The title, version and EXTH metadata of a MOBI book. */
	public static BookFeatures parseMetadata(String contentFile, String sourceInfoFile) throws IndexException, EpubToMobiException {
		RecordSource rs = open(contentFile);
		try {
			// The header record and record 0 feed both the MobiHeader here and the ExthHeader
			// below.
			MobiHeader header = new MobiHeader(rs.readHeaderRecord(), rs.readRecord(0), false);
			BookFeatures features = new BookFeatures();
			features.setTitle(header.getTitle());
			features.setContentType(header.contentType);
			features.setTimestamp(rs.getCreationTime());
			ExthHeader exth = new ExthHeader();
			exth.load(rs.readHeaderRecord(), rs.readRecord(0));
			// Each matching record calls its setter, so when a type repeats, the last record of
			// that type wins.
			for (ExthRecord record : exth.getRecords()) {
				// EXTH values are decoded with the book's own text encoding.
				String value = CharProps.decodeBytes(record.getData(), 0, record.getData().length, header.textEncoding);
				int type = record.getType();
				if (type == HxDataKey.HXDATA_Author.getKey()) {
					features.setContributor(value);
				} else if (type == HxDataKey.HXDATA_Publisher.getKey()) {
					features.setPublisher(value);
				} else if (type == HxDataKey.HXDATA_Description.getKey()) {
					features.setDescription(value);
				} else if (type == HxDataKey.HXDATA_ISBN.getKey()) {
					features.setIsbn(value);
				} else if (type == HxDataKey.HXDATA_App_ContentLanguageTag.getKey()) {
					features.setLanguage(value);
				} else if (type == HxDataKey.HXDATA_FixedLayout.getKey()) {
					// Only "true", in any letter case, sets fixed layout; any other value sets it
					// to false.
					features.setFixedLayout("true".equalsIgnoreCase(value));
				} else if (type == HxDataKey.HXDATA_App_PrimaryWritingMode.getKey()) {
					features.setPrimaryWritingMode(value);
				}
			}
			return features;
		} catch (BookException e) {
			throw new EpubToMobiException("Unreadable metadata in " + contentFile);
		} finally {
			rs.close();
		}
	}

	/** Only the source type that sourceInfo.xml records. */
	public static BookFeatures parseSourceInfo(String contentFile, String sourceInfoFile) throws IndexException, EpubToMobiException {
		BookFeatures features = new BookFeatures();
		try {
			// No MOBI data is read; sourceInfo read failures are rethrown as EpubToMobiException.
			features.setType(getSourceKind(contentFile, sourceInfoFile).name());
		} catch (IOException | TempDirException e) {
			throw new EpubToMobiException("Unreadable source info " + sourceInfoFile);
		}
		return features;
	}

	/** The length of the book's text, as its MOBI header gives it. */
	public static long getNumericLength(String file) throws IndexException {
		return openBook(file).storyLength;
	}

	/** Writes record i of the file to outputPath and returns the number of bytes written. */
	public static long writeRecordIndex(String fileName, int i, String outputPath) throws LocationDumpException {
		RecordSource rs = null;
		try {
			rs = open(fileName);
			byte[] data = rs.readRecord(i);
			// Try-with-resources closes the output stream even when write fails; an existing file
			// at outputPath is truncated first.
			try (FileOutputStream out = new FileOutputStream(outputPath)) {
				out.write(data);
			}
			return data.length;
		} catch (IndexException | IOException | RuntimeException e) {
			throw new LocationDumpException("Unable to write record " + i + " of " + fileName, e);
		} finally {
			// rs stays null when open threw, so there is nothing to close.
			if (rs != null) {
				rs.close();
			}
		}
	}

	private static String readExth(String file, HxDataKey key) throws IndexException {
		RecordSource rs = open(file);
		try {
			ExthHeader exth = new ExthHeader();
			exth.load(rs.readHeaderRecord(), rs.readRecord(0));
			for (ExthRecord record : exth.getRecords()) {
				if (record.getType() == key.getKey()) {
					// ISO-8859-1 maps each byte to one char unchanged, and the first matching
					// record wins.
					return new String(record.getData(), StandardCharsets.ISO_8859_1);
				}
			}
			return null;
		} catch (BookException e) {
			// EXTH parse failures get the same corruptedCode as failures to open the file.
			throw new IndexException(IndexException.corruptedCode);
		} finally {
			rs.close();
		}
	}

	private static RecordSource open(String file) throws IndexException {
		try {
			return new PdbRecordFile(file);
		} catch (IOException | RuntimeException e) {
			throw new IndexException(IndexException.corruptedCode);
		}
	}

	/** The charset of a code page number, UTF-8 for 65001 and Windows-1252 for anything else. */
	private static Charset charsetOf(String codePage) {
		// The code page is compared as text, so a null code page gives windows-1252.
		return String.valueOf(UTF8_ENCODING).equals(codePage) ? StandardCharsets.UTF_8 : Charset.forName("windows-1252");
	}
}
