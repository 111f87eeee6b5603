/*
 * Shared string constants for style text (empty, colon, semicolon, the style name) and an error
 * log file name.
 */
package com.amazon.util.constants;

public class Constants {

	public static final String EMPTY = "";
	public static final String COLON = ":";
	public static final String SEMICOLON = ";";
	public static final String STYLE = "style";
	public static final String ERROR_LOG_FILE_NAME = "error_log_file.txt";
}
