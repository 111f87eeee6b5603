package com.amazon.semantic.error;

/**
 * Used to provide any mapping exception with custom error code.
 *
 */

public class MappingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private SemanticError errorCode;

	public MappingException(String message) {
		super(message);
	}

	public MappingException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Leaves the message null. Callers read the cause through getErrorCode instead.
	 */
	public MappingException(SemanticError error) {
		this.errorCode = error;
	}

	public SemanticError getErrorCode() {
		return errorCode;
	}
}
