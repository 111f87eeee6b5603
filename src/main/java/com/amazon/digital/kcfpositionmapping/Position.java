package com.amazon.digital.kcfpositionmapping;

/**
 * Position with a flag and an offset.
 */
public class Position extends AbstractPosition {
	private boolean flagged;
	private int offset;

	public boolean getFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Flag and offset are added, so (flagged, 4) and (unflagged, 5) give the same hash; this
		// is allowed because equal positions still hash equally.
		result = result + (getFlagged() ? 1 : 0) + this.getOffset();
		return prime * result + super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof Position)
			return this.comparePosition((Position) obj) == 0;
		return false;
	}

	/**
	 * unflagged entries sort before flagged entries
	 */
	@Override
	public int comparePosition(AbstractPosition arg0) {
		// A null argument orders this position first, so null is treated as greater.
		if (null == arg0) {
			return -1; // Other is null, so this != other
		} else if (arg0 == this) {
			return 0; // Compare to self always equal
		} else if (!(arg0 instanceof Position)) {
			return 1; // Position can only be compared with Positions
		} else /* other instanceof Position */{
			Position other = (Position) arg0;

			if (!this.getFlagged() && other.getFlagged())
				return -1;
			if (this.getFlagged() && !other.getFlagged())
				return 1;

			if (this.getOffset() < other.getOffset())
				return -1;
			if (this.getOffset() > other.getOffset())
				return 1;

			// Ties on flag and offset defer to the base comparison, which returns 0 for any two
			// non-null positions.
			return super.comparePosition(other);
		}
	}

	@Override
	public int compareTo(Object o) {
		return this.comparePosition((AbstractPosition) o);
	}
}
