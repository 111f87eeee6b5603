package com.amazon.N.fileutil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface FileNameExtractor {
	/**
	 * Group 1 is the part after the last slash and before "_paperback_cover"-style suffixes. The
	 * match needs at least one character before a slash.
	 */
	static final Pattern fileNamePattern = Pattern.compile(".+/(.+)[_-](paperback|hardcover)[_-](cover|interior)");

	/**
	 * Extract a name from the supplied file path
	 */
	String extractName(String filePath);

	/**
	 * Extracts the basename of the file. The algorithm assumes that the filePath
	 * is in one of these two formats: - filepath.xxx - filepath/filepath-xxx
	 */
	public static final FileNameExtractor baseNameExtractor = new FileNameExtractor() {
		@Override
		public String extractName(String filePath) {
			final Matcher m = fileNamePattern.matcher( filePath );

		    if ( m.find() ) {
		        // extracts name itself
		        return m.group( 1 );
		    }

			// extract only the filepath without path if it's in this format filepath/filepath-xxx
			int startIndex = Math.max(0, filePath.lastIndexOf('/') + 1);
			int endIndex = filePath.lastIndexOf('.');
			if (endIndex < startIndex) { // no "." in string or "." before last "/" e.g. /home/./abc
				endIndex = filePath.length();
			}
			return filePath.substring(startIndex, endIndex);
		}
	};
	/**
	 * Extracts the name of the parent directory from the filePath
	 */
	public static final FileNameExtractor parentDirExtractor = new FileNameExtractor() {
		@Override
		public String extractName(String filePath) {
			int lastSlash = filePath.lastIndexOf('/');
			// For "a/b/c.txt" this gives "b". A path with a single slash, or none, returns null.
			int lastButOneSlash = Math.max(0, filePath.lastIndexOf('/', lastSlash - 1) + 1);
			if (lastButOneSlash < lastSlash) {
				return filePath.substring(lastButOneSlash, lastSlash);
			} else {
				return null;
			}
		}
	};
	/**
	 * Extracts the prefix of the filePath. The algorithm assumes that the filePath
	 * is in one of these two formats: - prefix-filepath.xxx - filepath/prefix-filepath.xxx
	 */
	public static final FileNameExtractor prefixExtractor = new FileNameExtractor() {
		@Override
		public String extractName(String filePath) {
			final Matcher m = fileNamePattern.matcher( filePath );

		    if ( m.find() ) {
		        // extracts name itself
		        return m.group( 1 );
		    }

			// extract prefix without path if it is in this format prefix/prefix-filepath.xxx
			int startIndex = Math.max(0, filePath.lastIndexOf('/') + 1);
			// The later of the last '-' and the last '_' ends the prefix, so "dir/pre-name.x"
			// gives "pre". A name that ends with its separator at the start returns null.
			int endIndex = Math.max(filePath.lastIndexOf('-'), filePath.lastIndexOf('_'));
			if (startIndex < endIndex) {
				return filePath.substring(startIndex, endIndex);
			} else {
				return null;
			}
		}
	};
}
