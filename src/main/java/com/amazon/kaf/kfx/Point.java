package com.amazon.kaf.kfx;

/**
 * A point offset, given by its x and y coordinates.
 */
public final class Point {

	/**
	 * Both coordinates are final and set only by the constructor, so a Point never changes.
	 */
	private final double x;

	private final double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
