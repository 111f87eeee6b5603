package com.g.a.b.b.index;

public class Position {

	/**
	 * These starting values are also restored by reset(), so the two must be kept in step.
	 */
	public int line = 1;
	public int column = 0;

	public Position() {

	}

	public Position(int line, int column) {
		this.line = line;
		this.column = column;
	}

	public final void reset() {
		line = 1;
		column = 0;
	}

	public Position copy() {
		Position position = new Position();
		position.line = line;
		position.column = column;

		return position;
	}

	public final void set(int l, int c) {
		line = l;
		column = c;
	}

	public final void setFrom(Position position) {
		line = position.line;
		column = position.column;
	}

	public boolean isSameAs(Position position) {
		return (line == position.line) && (column == position.column);
	}
}
