package com.amazon.digital.kcfpositionmapping;

/**
 * Abstract position type.
 */
public abstract class AbstractPosition implements Comparable {

	/**
	 * A constant hash keeps hashing consistent with equals, which treats every pair of non-null
	 * positions as equal.
	 */
	@Override
	public int hashCode() {
		return 1;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof AbstractPosition)
			return this.comparePosition((AbstractPosition) obj) == 0;
		return false;
	}

	/**
	 * Subclasses call this as their final tie-breaker; it returns 0 for any non-null argument, so
	 * it never breaks a tie.
	 */
	public int comparePosition(AbstractPosition arg0) {
		if (null == arg0) {
			return -1; // Other is null, so this != other
		} else if (arg0 == this) {
			return 0; // Compare to self always equal
		}

		// Nothing to be compared
		return 0;
	}

	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException when o is not an AbstractPosition.
		return this.comparePosition((AbstractPosition) o);
	}
}
