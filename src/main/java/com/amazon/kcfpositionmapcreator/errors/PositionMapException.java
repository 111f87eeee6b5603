package com.amazon.kcfpositionmapcreator.errors;

import com.amazon.mobi.jni.ErrorException;

import java.util.HashSet;
import java.util.Set;

/**
 * A common exception class that abstracts all errors thrown by this library
 * 
 */
public class PositionMapException extends Exception {

	private static final long serialVersionUID = 1L;
	private final ErrorCode errorCode;
	private final String errorMessage;
	/**
	 * Native SDK error codes that mapErrorCode reports as BAD_MOBI8_FILE. Any code not in this set
	 * maps to MOBI8SDK_ERROR. The set is filled once when the class loads and is only read after
	 * that.
	 */
	private static Set<Integer> badFileCodes = new HashSet<Integer>();

	static {

		// mobi8 File
		badFileCodes.add(19);
		badFileCodes.add(20);
		badFileCodes.add(24);
		badFileCodes.add(28);
		badFileCodes.add(41);
		badFileCodes.add(43);
		badFileCodes.add(56);
		badFileCodes.add(50);
		badFileCodes.add(53);
		badFileCodes.add(21);
		badFileCodes.add(13);
		badFileCodes.add(14);
		badFileCodes.add(11);
		badFileCodes.add(4);
		badFileCodes.add(9);
		badFileCodes.add(27);
		badFileCodes.add(30);
		badFileCodes.add(6);
		badFileCodes.add(7);
		badFileCodes.add(8);
		badFileCodes.add(10);
		badFileCodes.add(17);
		badFileCodes.add(49);
		badFileCodes.add(54);
		badFileCodes.add(15);
		badFileCodes.add(3);
		badFileCodes.add(48);
		badFileCodes.add(40);
		badFileCodes.add(25);
		badFileCodes.add(26);
		badFileCodes.add(65);
		badFileCodes.add(66);

	}

	/**
	 * Instantiate a exception
	 * @param errorCode specific error code
	 * @param errorMessage specific error message
	 */
	public PositionMapException(ErrorCode errorCode, String errorMessage) {
		super();
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * Instantiate a exception 
	 * @param errorCode specific error code
	 * @param errorMessage specific error message
	 * @param cause a {@link Throwable} containing the cause of the exception
	 */
	public PositionMapException(ErrorCode errorCode, String errorMessage,
			Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
		// This dereferences cause, so a null cause throws NullPointerException while the exception
		// is being built.
		this.errorMessage = errorMessage + " Cause Message:"
				+ cause.getMessage();
	}

	/**
	 * Instantiate a exception 
	 * @param errorMessage specific error message string
	 * @param cause a {@link ErrorException} containing the cause of the exception
	 */
	public PositionMapException(String errorMessage,
			ErrorException cause) 
	{
		super(cause);
		// The code is derived from the SDK error number rather than passed in, so callers of this
		// constructor cannot choose the ErrorCode.
		this.errorCode = mapErrorCode(cause.getErrorCode());
		this.errorMessage = errorMessage + " Cause Message:"
				+ cause.getMessage();
	}

	/**
	 * Gets the error code. 
	 * @return the errorCode
	 */
	public ErrorCode getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Gets the error message. 
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String getMessage() {
		// This replaces the Throwable message, so logs show both the code and the message, e.g.
		// "ErrorCode: BAD_MOBI8_FILE, ErrorMessage:...".
		String result = String.format("ErrorCode: %s, ErrorMessage:%s",
				this.errorCode.toString(), this.errorMessage);
		return result;
	}
	
	/**
	 * This function maps the MOBI sdk error code
	 * to an expected positionmap creator error code
	 * 
	 * @param sdkErrorCode
	 * 
	 * @return mapped error code
	 */
	private static ErrorCode mapErrorCode(final int sdkErrorCode) {
		// Default for every SDK code not listed in badFileCodes.
		ErrorCode errorCode = ErrorCode.MOBI8SDK_ERROR;
		
		if(badFileCodes.contains(sdkErrorCode)) {
			errorCode = ErrorCode.BAD_MOBI8_FILE;
		}
		
		return errorCode;
	}

}
