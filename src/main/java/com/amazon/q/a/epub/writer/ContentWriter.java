package com.amazon.q.a.epub.writer;

import com.amazon.converter.epub.book.api.Book;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Writes XML files from data in memory.	
 */
public interface ContentWriter
{
	/**
	 * Copies content from the input book.
	 * @param book book data source
	 */
	void writeContent(Book book);


	/**
	 * Writes the file to disk.
	 * @param path target path
	 * @throws TransformerConfigurationException on creating the transformer
	 * @throws TransformerException on transformation failure
	 */
	void write(String path) throws TransformerConfigurationException, TransformerException;

}
