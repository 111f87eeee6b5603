/*
 * Defines a fixed set of content kinds, each pairing a numeric code with a short tag, and maps
 * tags or codes back to those shared instances. The constructor is private, so only these eleven
 * constants exist and callers can compare them by identity.
 */
package com.amazon.R.analytics;

/**
 * Structurally describes the possible types of content that the system may
 * record analytics for.
 */
public class ContentType
{
	public static final ContentType EBOOK = new ContentType(0, "EBOK");
	public static final ContentType EBOOK_SAMPLE = new ContentType(1, "EBSP");
	public static final ContentType MAGAZINE = new ContentType(2, "MAGZ");
	public static final ContentType NEWSPAPER = new ContentType(3, "NWPR");
	public static final ContentType BLOG = new ContentType(4, "BLOG");
	public static final ContentType PDF_DOC = new ContentType(5, "PDOC");
	public static final ContentType SIDELOAD = new ContentType(6, "SIDE");
	public static final ContentType UNKNOWN = new ContentType(7, "UNK");
	public static final ContentType AUDIBLE = new ContentType(8, "AUDIBLE");
	public static final ContentType KINDLE_DOC = new ContentType(9, "KDK");
	public static final ContentType PERSONAL_DOC = new ContentType(10, "PSNL");

	public final int code;
	public final String tag;

	/**
	 * A null tag maps to SIDELOAD, because each earlier equals call returns false for null. Any
	 * unmatched tag, including UNKNOWN's own tag, falls through to UNKNOWN.
	 */
	public static ContentType fromTag(final String tag) {
		if(EBOOK.tag.equals(tag)) {
			return EBOOK;
		}
		else if(EBOOK_SAMPLE.tag.equals(tag)) {
			return EBOOK_SAMPLE;
		}
		else if(MAGAZINE.tag.equals(tag)) {
			return MAGAZINE;
		}
		else if(NEWSPAPER.tag.equals(tag)) {
			return NEWSPAPER;
		}
		else if(BLOG.tag.equals(tag)) {
			return BLOG;
		}
		else if(PDF_DOC.tag.equals(tag)) {
			return PDF_DOC;
		}
		else if(SIDELOAD.tag.equals(tag) || tag == null) {
			return SIDELOAD;
		}
		else if(AUDIBLE.tag.equals(tag)) {
			return AUDIBLE;
		}
		else if(KINDLE_DOC.tag.equals(tag)) {
			return KINDLE_DOC;
		}
		else if(PERSONAL_DOC.tag.equals(tag)) {
			return PERSONAL_DOC;
		}
		return UNKNOWN;
	}

	/**
	 * Unlike fromTag, a code outside 0 to 10 yields null rather than UNKNOWN, so callers must
	 * handle a null result.
	 */
	public static ContentType fromCode(final int code) {
		if(code == EBOOK.code) {
			return EBOOK;
		}
		if(code == EBOOK_SAMPLE.code) {
			return EBOOK_SAMPLE;
		}
		if(code == MAGAZINE.code) {
			return MAGAZINE;
		}
		if(code == NEWSPAPER.code) {
			return NEWSPAPER;
		}
		if(code == BLOG.code) {
			return BLOG;
		}
		if(code == PDF_DOC.code) {
			return PDF_DOC;
		}
		if(code == SIDELOAD.code) {
			return SIDELOAD;
		}
		if(code == AUDIBLE.code) {
			return AUDIBLE;
		}
		if(code == KINDLE_DOC.code) {
			return KINDLE_DOC;
		}
		if(code == PERSONAL_DOC.code) {
			return PERSONAL_DOC;
		}
		if(code == UNKNOWN.code) {
			return UNKNOWN;
		}
		return null;
	}

	private ContentType(final int code, final String tag) {
		this.code = code;
		this.tag = tag;
	}

	@Override
	public String toString() {
		// The tag, not the code, is the string form, so EBOOK prints as EBOK.
		return tag;
	}
}
