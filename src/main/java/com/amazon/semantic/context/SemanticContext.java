package com.amazon.semantic.context;

import com.amazon.reflow.layout.DocumentModel;

/**
 * Context object for any conversion that may require information about the book rendered.
 *
 */
public class SemanticContext {
	
	/**
	 * Layout model of the rendered book. YjSemanticMapper resolves YJ names against it and returns
	 * null if it is absent.
	 */
	private DocumentModel bookContext;
	
	public SemanticContext(DocumentModel layoutModel) {
		this.bookContext = layoutModel;
	}

	public DocumentModel getBookContext() {
		return bookContext;
	}
}
