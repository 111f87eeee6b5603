package com.amazon.text.style;

/**
 * The IntBox class provides a simple wrapper to an int value.
 */
public class IntBox {
	
	/**
	 * Package-private, so classes in this package can change the value.
	 */
	int value;
	public IntBox(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
}
