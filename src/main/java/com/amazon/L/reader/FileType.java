package com.amazon.L.reader;

/**
 * The kinds of MOBI file that FileTypeDetector tells apart.
 */
public enum FileType {
	FileTypeMobi7,
	FileTypeKF8,
	FileTypeMasterMobi,
	FileTypeEMM,
	/**
	 * Given when the container is neither KF8 nor Mobi7, or when its EXTH can't be read.
	 */
	FileTypeUnknown
}
