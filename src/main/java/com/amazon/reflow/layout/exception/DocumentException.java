package com.amazon.reflow.layout.exception;

/**
 * A checked exception raised while processing a document.
 */
public class DocumentException extends Exception {

	/**
	 * Checked form, for callers that must handle document failures explicitly.
	 */
	private static final long serialVersionUID = 1L;

	public DocumentException(String aMessage) {
		super(aMessage);
	}
	
	public DocumentException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
