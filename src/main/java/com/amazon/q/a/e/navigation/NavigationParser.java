/*
 * Declares parsing of navigation into a Book, either from a file path or from a parsed DOM
 * Document.
 */
package com.amazon.q.a.e.navigation;

import com.amazon.q.a.exception.EditingException;
import com.amazon.converter.epub.book.api.Book;

import org.w3c.dom.Document;

public interface NavigationParser {
	Book parseFile(String path) throws EditingException;

	Book parseDocument(Document document);
}
