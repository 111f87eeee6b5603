package com.calladex.mobi;

/**
 * The metadata records of a book: BookFile.parseMetadata fills it from the records and
 * BookFile.setMetadata turns it back into records. Offsets are -1 when the book has none.
 */
public class BookMetadata
{
	public String title;
	public String author;
	public String publisher;
	public String description;
	public String imprint;
	public String isbn;
	public String subject;
	public String contributor;
	public String publishingDate;
	public String rights;
	public String extraText;
	public String[] subjects;
	public String[] authors;
	/**
	 * Both start at -1, the value that means the book has none, so a check must test for -1 rather
	 * than 0.
	 */
	public int coverOffset = -1;
	public int thumbOffset = -1;
	public int copyProtected;
	public int fakeCover;
}
