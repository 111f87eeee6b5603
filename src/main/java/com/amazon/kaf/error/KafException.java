package com.amazon.kaf.error;

/**
 * General exception for KAF that includes an optional code field.
 */
public class KafException extends Exception {

	/**
	 * This constant is not named serialVersionUID, so Java serialization does not use it as the
	 * class version.
	 */
	private static final long VERSION_ID = -7364517975129343701L;
	/**
	 * Stays 0 when the text-only constructor is used, so 0 also means that no code was given.
	 */
	private int code;

	public KafException(String text) {
		super(text);
	}
	
	public KafException(String text, int code) {
		super(text);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
