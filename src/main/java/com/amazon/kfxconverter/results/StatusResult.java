/*
 * A success flag and a message, false and null until set; FontFixProcess fills both after a fix.
 */
package com.amazon.kfxconverter.results;

public class StatusResult {

	private boolean success;

	private String message;

	public boolean getSuccess() {

		return success;
	}

	public void setSuccess(boolean success) {

		this.success = success;
	}

	public String getMessage() {

		return message;
	}

	public void setMessage(String message) {

		this.message = message;
	}
}
