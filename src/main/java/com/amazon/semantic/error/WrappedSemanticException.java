package com.amazon.semantic.error;

/**
 * Based on the passed exception the classes should wrap the exception into here and throw
 *
 */
public class WrappedSemanticException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private SemanticError errorCode;

	/**
	 * Keeps the error code next to the wrapped cause so handlers can branch on the code.
	 */
	public WrappedSemanticException(SemanticError errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	public WrappedSemanticException(SemanticError errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public SemanticError getErrorCode() {
		return errorCode;
	}
}
