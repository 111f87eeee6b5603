/*
 * Exposes file and source-type detection as static methods that forward to FileTypeDetector. Every
 * method except getFileKind and getSourceKind passes its arguments through unchanged and returns
 * the detector's result or exception as is. Those two instead translate the detector's FileType
 * and SourceType2 values into this class's own FileKind and SourceKind enums, through two fixed
 * lookup maps built once when the class loads. The class keeps no per-call state; its only mutable
 * state is the three public static size fields.
 */
package com.amazon.L.reader;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.amazon.L.container.BookMetadata.ContainerType;
import com.amazon.mobi.error.CoverImageException;
import com.amazon.mobi.error.EpubToMobiException;
import com.amazon.mobi.error.LocationDumpException;
import com.amazon.mobi.error.TempDirException;
import com.amazon.format.detect.features.BookFeatures;
import com.g.a.mobi.RecordSource;
import com.g.a.layout.IndexException;
import com.calladex.mobi.MobiHeader;

/**
 * Deprecated; each method forwards to the FileTypeDetector method of the same name, and two of
 * them convert the result type on the way back.
 */
@Deprecated
public class FileTypeFacade {
	/**
	 * Mirrors FileType constant for constant; FILE_KIND_MAP is the only link between them, so a
	 * constant added on either side needs a matching map entry.
	 */
	public enum FileKind {
		FileTypeMobi7,
		FileTypeKF8,
		FileTypeMasterMobi,
		FileTypeEMM,
		FileTypeUnknown
	}
	
	/**
	 * Each value packs four ASCII characters big-endian, with the first character in the high
	 * byte; for HEADER_ID_1 the bytes 0x4D 0x4F 0x42 0x49 spell the text in its trailing comment.
	 */
	public static final int HEADER_ID_1 = 0x4D4F4249; // MOBI
	public static final int HEADER_ID_2 = 0x52454164; // REAd
	public static final int HEADER_ID_3 = 0x544E4F43; // TNOC
	
	public static final int HEADER_ID_4 = 0x54455874; // TEXt
	public static final int HEADER_ID_5 = 0x424F4F4B; // BOOK
	public static final int HEADER_ID_6 = 0x4E494252; // NIBR
	
	/**
	 * Public and not final, so an assignment anywhere changes the value for every user of the
	 * class in the same class loader.
	 */
	public static int bufferSize = 2048;
	public static int blockSize = 8;
	public static int maxRecordSize = 16384;
	
	// Common source type identifiers
	public static final String SOURCE_EPUB_ZOPF = "EPUB_ZOPF";
	public static final String SOURCE_HTML = "HTML";
	public static final String SOURCE_OPF = "OPF";
	public static final String SOURCE_XMDF_ZIP = "XMDF_ZIP";
	public static final String SOURCE_FB2_ZIP = "FB2_ZIP";
	public static final String SOURCE_UNKNOWN = "UNKNOWN";
	public static final String SOURCE_INVALID = "INVALID";

	// Source info location constants
	public static final String SOURCE_INFO_FILE_NAME = "sourceInfo.xml";
	public static final String SOURCE_INFO_FILE_TYPE_PATH = "/sourceInfo/fileType";
	
	/**
	 * Mirrors SourceType2 name for name, including the Error constant; SOURCE_KIND_MAP converts
	 * between them.
	 */
	public static enum SourceKind {
		SourceTypeEPUB_ZOPF,
		SourceTypeHTML,
		SourceTypeOPF,
		SourceTypeXMDF,
		SourceTypeFB2,
		SourceTypeINVALID,
		SourceTypeUNKNOWN, 
		Error,
	}

	/**
	 * Built once in the static block below and wrapped unmodifiable, so it cannot change after
	 * class loading; a FileType with no entry maps to null.
	 */
	private static final Map<FileType, FileKind> FILE_KIND_MAP;

	static {
		Map<FileType, FileKind> map = new HashMap<FileType, FileKind>();
		map.put(FileType.FileTypeEMM, FileKind.FileTypeEMM);
		map.put(FileType.FileTypeKF8, FileKind.FileTypeKF8);
		map.put(FileType.FileTypeMasterMobi, FileKind.FileTypeMasterMobi);
		map.put(FileType.FileTypeMobi7, FileKind.FileTypeMobi7);
		map.put(FileType.FileTypeUnknown, FileKind.FileTypeUnknown);
		FILE_KIND_MAP = Collections.unmodifiableMap(map);
	}
	
	/**
	 * Keyed by SourceType2; getSourceKind returns null for any key absent from it.
	 */
	private static final Map<SourceType2, SourceKind> SOURCE_KIND_MAP;

	static {
		Map<SourceType2, SourceKind> map = new HashMap<SourceType2, SourceKind>();
		map.put(SourceType2.SourceTypeEPUB_ZOPF, SourceKind.SourceTypeEPUB_ZOPF);
		map.put(SourceType2.SourceTypeHTML, SourceKind.SourceTypeHTML);
		map.put(SourceType2.SourceTypeOPF, SourceKind.SourceTypeOPF);
		map.put(SourceType2.SourceTypeXMDF, SourceKind.SourceTypeXMDF);
		map.put(SourceType2.SourceTypeFB2, SourceKind.SourceTypeFB2);
		map.put(SourceType2.SourceTypeINVALID, SourceKind.SourceTypeINVALID);
		map.put(SourceType2.SourceTypeUNKNOWN, SourceKind.SourceTypeUNKNOWN);
		map.put(SourceType2.Error, SourceKind.Error);
		SOURCE_KIND_MAP = Collections.unmodifiableMap(map);
	}
	
	
	/**
	 * Forwards unchanged, including both checked exceptions; the methods that follow, except
	 * getFileKind and getSourceKind, are the same one-line forwards to FileTypeDetector.
	 */
	public static String decodeText(String text, String codePageStr) throws IndexException, CoverImageException{
		return FileTypeDetector.decodeText(text, codePageStr);
	}
	
	public static String readRecordText(String file, int index, RecordSource rs, String encoding) {
		return FileTypeDetector.readRecordText(file, index, rs, encoding);
	}

	public static int readRecordCount(String filename, RecordSource source) throws IndexException {
		return FileTypeDetector.readRecordCount(filename, source);
	}

	public static int getRecordTotal(RecordSource source) {
		return FileTypeDetector.getRecordTotal(source);
	}

	public static byte[] readRecordBytes(int index, int length, RecordSource source) {
		return FileTypeDetector.readRecordBytes(index, length, source);
	}

	public static int readHeaderValue(byte[] buffer) {
		return FileTypeDetector.readHeaderValue(buffer);
	}

	public static MobiHeader openBook(String file) throws IndexException {
		return FileTypeDetector.openBook(file);
	}

	public static boolean isMobiFile(String filename) throws IndexException {
		return FileTypeDetector.isMobiFile(filename);
	}

	public static int getRecordNumber(String filename) throws IndexException {
		return FileTypeDetector.getRecordNumber(filename);
	}

	public static String getUniqueId(String file) throws IndexException {
		return FileTypeDetector.getUniqueId(file);
	}

	public static int getVersion(String file) throws IndexException {
		return FileTypeDetector.getVersion(file);
	}

	/**
	 * Package-private, unlike its neighbours, so only classes in com.amazon.L.reader can call it.
	 */
	static int countRecords(String file) throws IndexException {
		return FileTypeDetector.countRecords(file);
	}

	public static boolean hasRecordVersion(String file, int version) throws IndexException {
		return FileTypeDetector.hasRecordVersion(file, version);
	}

	public static int getHeaderLength(String file) throws IndexException {
		return FileTypeDetector.getHeaderLength(file);
	}


	public static boolean checkRecordVersion(RecordSource rs, int version) throws IndexException {
		return FileTypeDetector.checkRecordVersion(rs, version);
	}

	public static int readInt(byte[] header) {
		return FileTypeDetector.readInt(header);
	}

	public static boolean isKf8File(String file) throws IndexException {
		return FileTypeDetector.isKf8File(file);
	}

	public static long getFileSize(String file) throws IndexException {
		return FileTypeDetector.getFileSize(file);
	}

	public static int getFileLength(String file) {
		return FileTypeDetector.getFileLength(file);
	}

	public static String getFileName(String fileName) throws IndexException {
		return FileTypeDetector.getFileName(fileName);
	}

	public static String getBookTitle(MobiHeader header) {
		return FileTypeDetector.getBookTitle(header);
	}

	/**
	 * Converts the detector's FileType through FILE_KIND_MAP, so FileType.FileTypeKF8 becomes
	 * FileKind.FileTypeKF8; a null from the detector also yields null, since the map holds no null
	 * key.
	 */
	public static FileKind getFileKind(String file) {
		FileType fileType = FileTypeDetector.getFileKind(file);
		return FILE_KIND_MAP.get(fileType);
	}

	/**
	 * Returns the detector's ContainerType, not a BookFeatures; extractBookFeatures, parseMetadata
	 * and parseSourceInfo are the methods that return BookFeatures.
	 */
	public static ContainerType getBookFeatures(String file) {
		return FileTypeDetector.getBookFeatures(file);
	}

	/**
	 * Same conversion for source types, so SourceType2.SourceTypeFB2 becomes
	 * SourceKind.SourceTypeFB2; a result missing from SOURCE_KIND_MAP comes back as null.
	 */
	public static SourceKind getSourceKind(String contentFile, String sourceInfoFile) throws IOException, TempDirException {
		SourceType2 sourceType = FileTypeDetector.getSourceKind(contentFile, sourceInfoFile);
		return SOURCE_KIND_MAP.get(sourceType);
	}

	/**
	 * Each is* source check takes the content file and a source file and declares the same two
	 * checked exceptions as getSourceKind.
	 */
	public static boolean isEpub(String contentFile, String sourceFile) throws IOException, TempDirException {
		return FileTypeDetector.isEpub(contentFile, sourceFile);
	}

	public static boolean isHtml(String contentFile, String sourceFile) throws IOException, TempDirException {
		return FileTypeDetector.isHtml(contentFile, sourceFile);
	}

	public static boolean isOpf(String contentFile, String sourceFile) throws IOException, TempDirException {
		return FileTypeDetector.isOpf(contentFile, sourceFile);
	}

	public static boolean isXmdf(String contentFile, String sourceFile) throws IOException, TempDirException {
		return FileTypeDetector.isXmdf(contentFile, sourceFile);
	}
	
	public static boolean isFb2(String contentFile, String sourceFile) throws IOException, TempDirException {
		return FileTypeDetector.isFb2(contentFile, sourceFile);
	}

	public static boolean isInvalidSource(String contentFile, String sourceFile) throws IOException, TempDirException {
		return FileTypeDetector.isInvalidSource(contentFile, sourceFile);
	}

	public static boolean isUnknownSource(String contentFile, String sourceFile) throws IOException, TempDirException {
		return FileTypeDetector.isUnknownSource(contentFile, sourceFile);
	}


	/**
	 * Declares four checked exceptions, more than parseMetadata and parseSourceInfo, which leave
	 * out TempDirException and IOException.
	 */
	public static BookFeatures extractBookFeatures(String contentFile, String sourceInfoFile) throws TempDirException, IOException, EpubToMobiException, IndexException {
		return FileTypeDetector.extractBookFeatures(contentFile, sourceInfoFile);
	}

	public static BookFeatures parseMetadata(String contentFile, String sourceInfoFile) throws IndexException, EpubToMobiException {
		return FileTypeDetector.parseMetadata(contentFile, sourceInfoFile);
	}
	
	public static BookFeatures parseSourceInfo(String contentFile, String sourceInfoFile) throws IndexException, EpubToMobiException {
		return FileTypeDetector.parseSourceInfo(contentFile, sourceInfoFile);
	}

	public static long getNumericLength(String file) throws IndexException {
		return FileTypeDetector.getNumericLength(file);
	}

	public static long writeRecordIndex(String fileName, int i, String outputPath) throws LocationDumpException {
		return FileTypeDetector.writeRecordIndex(fileName, i, outputPath);
	}
}
