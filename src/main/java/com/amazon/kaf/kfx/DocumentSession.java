/*
 * Declares a session that opens a DocumentModel either by name or from a DataBlock, creates and
 * finds KafRegistry nodes, and is flushed and closed. The four book-opening defaults are aliases
 * of getDocument and openDocument.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

public interface DocumentSession {

	int getVersion();

	void close();

	void flush();

	KafRegistry createNode(String name1, String name2) throws KafException;

	KafRegistry findNode(String symbolTable, String name) throws KafException;

	void setDirty(boolean dirty);

	DocumentModel getDocument(String name) throws KafException;

	DocumentModel openDocument(DataBlock document) throws KafException;

	/**
	 * openBook(String) and loadBook both return getDocument's result unchanged.
	 */
	default DocumentModel openBook(String name) throws KafException { return getDocument(name); }

	default DocumentModel loadBook(String name) throws KafException { return getDocument(name); }

	/**
	 * Overloads openBook by argument type: a DataBlock routes to openDocument and a String routes
	 * to getDocument.
	 */
	default DocumentModel openBook(DataBlock document) throws KafException { return openDocument(document); }

	default DocumentModel openBookFromStorage(DataBlock document) throws KafException { return openDocument(document); }

}
