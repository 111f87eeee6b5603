package com.amazon.reflow.layout.exception;

/**
 * An unchecked exception raised while processing a document.
 */
public class DocumentRuntimeException extends RuntimeException {

	/**
	 * Unchecked form, for document failures that need not be declared.
	 */
	private static final long serialVersionUID = 1L;

	public DocumentRuntimeException(String aMessage) {
		super(aMessage);
	}
	
	public DocumentRuntimeException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
