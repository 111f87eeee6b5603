/*
 * Defines a fixed set of sample-generation statuses, each a numeric code with a message, plus a
 * lookup from a code back to its shared instance. The static block fills the map after every
 * constant exists, because static initializers run in textual order and the constants are declared
 * above it. fromCode and fromCodeWithMessage return the shared instance for a listed code and
 * build a new, unshared instance for any other code. Identity comparison with a constant therefore
 * works only for listed codes.
 */
package com.amazon.kindlegen;

import java.util.HashMap;

/**
 * Instances are created only in this class: the listed constants, plus the fallbacks made in
 * fromCode and fromCodeWithMessage.
 */
public class SampleStatus {
	/**
	 * Codes run from 0 for OK up to 34 with no gaps and no repeats, so each code maps to exactly
	 * one constant in STATUS_BY_CODE.
	 */
	public static final SampleStatus OK = new SampleStatus(0, "OK");
	public static final SampleStatus SOURCE_FILE_CANNOT_OPEN = new SampleStatus(1, "Source File cannot be opened");
	public static final SampleStatus START_OUT_OF_RANGE = new SampleStatus(2, "Extraction Start point out of the book size");
	public static final SampleStatus END_OUT_OF_RANGE = new SampleStatus(3, "Extraction end point is out of the book size");
	public static final SampleStatus INVALID_DEST_NAME = new SampleStatus(4, "The name of the destination book is invalid");
	public static final SampleStatus INVALID_START_LOCATION = new SampleStatus(5, "Invalid start reading location");
	public static final SampleStatus INVALID_PERCENT = new SampleStatus(6, "Invalid percent for extraction ");
	public static final SampleStatus INVALID_SOURCE_BOOK = new SampleStatus(7, "Invalid source book ");
	public static final SampleStatus SAMPLE_FOR_SAMPLE = new SampleStatus(8, "Sample can not be generated for Sample");
	public static final SampleStatus SAMPLE_FOR_MULTIMEDIA = new SampleStatus(9, "Sample can not be generated for Multimedia");
	public static final SampleStatus GENERIC_ERROR = new SampleStatus(10, "Generic ERROR");
	public static final SampleStatus OPEN_FILE_FAILED = new SampleStatus(11, "Opening file failed");
	public static final SampleStatus WRITE_FILE_FAILED = new SampleStatus(12, "Writing to file failed");
	public static final SampleStatus INVALID_TSC_SIZE = new SampleStatus(13, "invalid size for tsc");
	public static final SampleStatus SOURCE_SMALLER_THAN_TSC = new SampleStatus(14, "source is smaller than tsc");
	public static final SampleStatus OPEN_SOURCE_FAILED = new SampleStatus(15, "failled to open source book");
	public static final SampleStatus FRAGMENT_INDEX_FAILED = new SampleStatus(16, "Failed to generate fragment indices");
	public static final SampleStatus SKELETON_INDEX_FAILED = new SampleStatus(17, "Failed to generate skeletons indices");
	public static final SampleStatus GUIDE_INDEX_FAILED = new SampleStatus(18, "Failed to generate guide indices");
	public static final SampleStatus INDEX_FAILED = new SampleStatus(19, "Failed to generate indices");
	public static final SampleStatus FLOW_EXTRACT_FAILED  = new SampleStatus(20, "Failed to extract flows");
	public static final SampleStatus FLOW_TABLE_FAILED = new SampleStatus(21, "Failed to create flow table");
	public static final SampleStatus SKELETON_READ_FAILED = new SampleStatus(22, "Failed to read the skeleton");
	public static final SampleStatus FRAGMENT_READ_FAILED = new SampleStatus(23, "Failed to read the fragment");
	public static final SampleStatus SKELETON_METADATA_READ_FAILED = new SampleStatus(24, "Failed to read the skeleton metadata");
	public static final SampleStatus GUIDE_EXTRACT_FAILED = new SampleStatus(25, "Failed to extract guide index");
	public static final SampleStatus NOT_IMPLEMENTED = new SampleStatus(26, "This feature  is not implemented ");
	public static final SampleStatus INVALID_HYPERLINKS = new SampleStatus(27, "This book has invalid hyperlinks ");
	public static final SampleStatus SAMPLE_50_PERCENT_VIOLATION = new SampleStatus(28, "The 50% check of a sample is being offended");
	public static final SampleStatus FIXED_LAYOUT_INVALID = new SampleStatus(29, "The book has fixed-layout metadata set but does not meet the specification or has just one skeleton");
	/**
	 * Unlike the other non-zero codes, its message says it is not an error, even though its code
	 * differs from OK.
	 */
	public static final SampleStatus CONVERTED_TO_HTML = new SampleStatus(30, "The book has been converted to html fully. This is not an error");
	public static final SampleStatus HTML_FOR_STYLES_FAILED = new SampleStatus(31, "Could not generate html from mobi for styles parsing");
	public static final SampleStatus PARSE_MOBI_FAILED = new SampleStatus(32, "Failed to parse the mobi book");
    public static final SampleStatus CSS_CREATION_FAILED = new SampleStatus(33, "The css styles information could not be created for the book");
	public static final SampleStatus WORD_BREAK_MAP_FAILED = new SampleStatus(34, "The failed to create word break map for the sample");
	/**
	 * Set once in the constructor and never reassigned, because the class has no setters.
	 */
	private String message;
	private int code;
	/**
	 * Keyed by code; a repeated code would replace the earlier entry, since HashMap.put
	 * overwrites.
	 */
	private static HashMap<Integer, SampleStatus> STATUS_BY_CODE;
	static {
		synchronized (SampleStatus.class) {
			// Runs after all constants above are built; moving this block above them would throw
			// NullPointerException on OK.getCode().
			STATUS_BY_CODE= new HashMap<Integer, SampleStatus>();
			STATUS_BY_CODE.put(OK.getCode(), OK);
			STATUS_BY_CODE.put(SOURCE_FILE_CANNOT_OPEN.getCode(), SOURCE_FILE_CANNOT_OPEN);
			STATUS_BY_CODE.put(START_OUT_OF_RANGE.getCode(), START_OUT_OF_RANGE);
			STATUS_BY_CODE.put(END_OUT_OF_RANGE.getCode(), END_OUT_OF_RANGE);
			STATUS_BY_CODE.put(INVALID_DEST_NAME.getCode(), INVALID_DEST_NAME);
			STATUS_BY_CODE.put(INVALID_START_LOCATION.getCode(), INVALID_START_LOCATION);
			STATUS_BY_CODE.put(INVALID_PERCENT.getCode(), INVALID_PERCENT);
			STATUS_BY_CODE.put(INVALID_SOURCE_BOOK.getCode(), INVALID_SOURCE_BOOK);
			STATUS_BY_CODE.put(SAMPLE_FOR_SAMPLE.getCode(), SAMPLE_FOR_SAMPLE);
			STATUS_BY_CODE.put(SAMPLE_FOR_MULTIMEDIA.getCode(), SAMPLE_FOR_MULTIMEDIA);
			STATUS_BY_CODE.put(GENERIC_ERROR.getCode(), GENERIC_ERROR);
			STATUS_BY_CODE.put(OPEN_FILE_FAILED.getCode(), OPEN_FILE_FAILED);
			STATUS_BY_CODE.put(WRITE_FILE_FAILED.getCode(), WRITE_FILE_FAILED);
			STATUS_BY_CODE.put(INVALID_TSC_SIZE.getCode(), INVALID_TSC_SIZE);
			STATUS_BY_CODE.put(SOURCE_SMALLER_THAN_TSC.getCode(), SOURCE_SMALLER_THAN_TSC);
			STATUS_BY_CODE.put(OPEN_SOURCE_FAILED.getCode(), OPEN_SOURCE_FAILED);
			STATUS_BY_CODE.put(FRAGMENT_INDEX_FAILED.getCode(), FRAGMENT_INDEX_FAILED);
			STATUS_BY_CODE.put(SKELETON_INDEX_FAILED.getCode(), SKELETON_INDEX_FAILED);
			STATUS_BY_CODE.put(GUIDE_INDEX_FAILED.getCode(), GUIDE_INDEX_FAILED);
			STATUS_BY_CODE.put(INDEX_FAILED.getCode(), INDEX_FAILED);
			STATUS_BY_CODE.put(FLOW_EXTRACT_FAILED.getCode(), FLOW_EXTRACT_FAILED);
			STATUS_BY_CODE.put(FLOW_TABLE_FAILED.getCode(), FLOW_TABLE_FAILED);
			STATUS_BY_CODE.put(SKELETON_READ_FAILED.getCode(), SKELETON_READ_FAILED);
			STATUS_BY_CODE.put(FRAGMENT_READ_FAILED.getCode(), FRAGMENT_READ_FAILED);
			STATUS_BY_CODE.put(SKELETON_METADATA_READ_FAILED.getCode(), SKELETON_METADATA_READ_FAILED);
			STATUS_BY_CODE.put(GUIDE_EXTRACT_FAILED.getCode(), GUIDE_EXTRACT_FAILED);
			STATUS_BY_CODE.put(NOT_IMPLEMENTED.getCode(), NOT_IMPLEMENTED);
			STATUS_BY_CODE.put(INVALID_HYPERLINKS.getCode(), INVALID_HYPERLINKS);
			STATUS_BY_CODE.put(SAMPLE_50_PERCENT_VIOLATION.getCode(), SAMPLE_50_PERCENT_VIOLATION);
			STATUS_BY_CODE.put(FIXED_LAYOUT_INVALID.getCode(), FIXED_LAYOUT_INVALID);
			STATUS_BY_CODE.put(CONVERTED_TO_HTML.getCode(), CONVERTED_TO_HTML);
			STATUS_BY_CODE.put(HTML_FOR_STYLES_FAILED.getCode(), HTML_FOR_STYLES_FAILED);
			STATUS_BY_CODE.put(PARSE_MOBI_FAILED.getCode(), PARSE_MOBI_FAILED);
            STATUS_BY_CODE.put(CSS_CREATION_FAILED.getCode(), CSS_CREATION_FAILED);
			STATUS_BY_CODE.put(WORD_BREAK_MAP_FAILED.getCode(), WORD_BREAK_MAP_FAILED);
		}
	}
	/**
	 * Private, so outside code gets instances only through the constants or the two lookup
	 * methods.
	 */
	private SampleStatus(int code, String message) {
		this.message = message;
		this.code = code;
	}


	public String getMessage() {
		return message;
	}
	public int getCode() {
		return code;
	}
	
	/**
	 * For example, fromCode(12) returns WRITE_FILE_FAILED itself, while fromCode(99) returns a new
	 * status with code 99 and an empty message. Each unknown call makes a fresh object, so two
	 * results for 99 are not ==.
	 */
	public static SampleStatus fromCode(int code) {
		SampleStatus status = STATUS_BY_CODE.get(code);
		if (null == status) {
			// Because the fallback message is empty, SampleException(status) carries an empty text
			// for such a code.
			status = new SampleStatus(code, "");
		}
		return status;
	}
	/**
	 * Does the same lookup as fromCode, but msg is used only for unlisted codes; for a listed code
	 * such as 2, the constant's own message is kept and msg is ignored.
	 */
	public static SampleStatus fromCodeWithMessage(int code, String msg) {
		SampleStatus status = STATUS_BY_CODE.get(code);
		if (null == status) {
			status = new SampleStatus(code, msg);
		}
		return status;
	}
}
