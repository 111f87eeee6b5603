/*
 * Carries a SampleStatus alongside the exception so that callers of sample generation can report a
 * numeric code; the status-only constructor uses that status's message as the exception text.
 */
package com.amazon.kindlegen;

/**
 * Exception class for Normalizing exceptions
 * for sample generation.
 */
public class SampleException extends Exception {


	SampleStatus status;
	
	String errorMessage;
	public SampleException(String msg, SampleStatus status) {
		super(msg);
		this.status = status;
	}
	
	public SampleException(SampleStatus status) {
		super(status.getMessage());
		this.status = status;
	}
	
	public SampleException(Exception e, SampleStatus status) {
		super(e);
		this.status = status;
	}

	public SampleStatus getStatus() {
		return status;
	}
}
