/*
 * Unchecked exception with the same four constructor forms as PositionMapException, carrying an
 * optional message and cause.
 */
package com.amazon.digital.kcfpositionmapping;

public class PositionMapRuntimeException extends RuntimeException {

	private static final long VERSION_ID = -1L;

	public PositionMapRuntimeException() {
	}

	public PositionMapRuntimeException(Throwable t) {
		initCause(t);
	}

	public PositionMapRuntimeException(String s) {
		super(s);
	}

	/**
	 * super(s) leaves the cause unset, so initCause may still run once.
	 */
	public PositionMapRuntimeException(String s, Throwable t) {
		super(s);
		initCause(t);
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}
}
