/*
 * Mutable width and height pair with value-based equality and hashing.
 */
package com.amazon.image.decode;

public class Dimension {

	public static final Dimension MAX_SIZE = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);

	public int width;
	public int height;

	public Dimension() {
		width = 0;
		height = 0;
	}

	public Dimension(int w, int h) {
		this.width = w;
		this.height = h;
	}

	public Dimension(Dimension size) {
		width = size.width;
		height = size.height;
	}

	/**
	 * Folds height and then width into the hash using the usual multiplier of 31, so equal
	 * dimensions hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + height;
		result = prime * result + width;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}
		// Requires the exact same class, so a subclass instance never equals a plain Dimension.
		if (getClass() != obj.getClass())
			return false;
		Dimension other = (Dimension)obj;
		if (height != other.height) {
			return false;
		}
		if (width != other.width) {
			return false;
		}
		return true;
	}

}
