/*
 * Declares a loaded navigation document: loading it from a path, exposing its title, path, book
 * tree and navigation models, selecting an entry by index, and verifying values.
 */
package com.amazon.q.a.e.navigation;

import com.amazon.q.a.e.opf.NavigationModel;
import com.amazon.q.a.exception.EditingException;
import com.amazon.converter.epub.book.api.Book;

import java.io.File;

public interface NavigationDocument {
	String getTitle();

	Book getTree();

	NavigationModel getModel();

	NavigationModel getSource();

	void load(String path);

	void select(int index);

	boolean verify(File file, String value) throws EditingException;

	boolean verifyText(String text, String value) throws EditingException;

	String getPath();
}
