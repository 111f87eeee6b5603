/*
 * Checked exception carrying an ErrorCode, which stays CONVERSION_ERROR unless the code-taking
 * constructor supplies another one.
 */
package com.amazon.util.exception;

public class ConversionException extends Exception{

	private static final long serialVersionUID = 8678569853685583668L;

	private ErrorCode errorCode = ErrorCode.CONVERSION_ERROR;

	public ConversionException(String msg) { super(msg); }

	public ConversionException(Throwable e) { super(e); }

	public ConversionException(String msg, Throwable cause) { super(msg, cause); }

	public ConversionException(final ErrorCode errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	/**
	 * Returns the constant's name, such as CONVERSION_ERROR, not the label returned by
	 * ErrorCode.getName.
	 */
	public String getErrorName() { return errorCode.name(); }
}
