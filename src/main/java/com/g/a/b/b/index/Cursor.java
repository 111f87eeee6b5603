/*
 * Pairs a level with its own copy of a Position, so later changes to the caller's Position do not
 * move the cursor.
 */
package com.g.a.b.b.index;

public class Cursor {
	public Position position;
	public int level;

	public Cursor(Position position, int level) {
		this.position = position.copy();
		this.level = level;
	}
}
