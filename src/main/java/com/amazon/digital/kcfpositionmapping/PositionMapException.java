/*
 * Unchecked error raised by position map lookups, such as a key before the first entry.
 */
package com.amazon.digital.kcfpositionmapping;

public class PositionMapException extends RuntimeException {

	private static final long VERSION_ID = -1L;

	public PositionMapException() {
	}

	/**
	 * The message stays null here, and only the cause is recorded.
	 */
	public PositionMapException(Throwable t) {
		initCause(t);
	}

	public PositionMapException(String s) {
		super(s);
	}

	public PositionMapException(String s, Throwable t) {
		super(s);
		initCause(t);
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}
}
