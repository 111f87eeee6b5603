/*
 * Mutable pair of int coordinates with public fields.
 */
package com.amazon.image.decode;

public class Point {

	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
