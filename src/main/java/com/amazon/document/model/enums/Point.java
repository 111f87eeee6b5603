package com.amazon.document.model.enums;

/**
 * A point of a drawing path, in the path's own coordinates.
 */
public final class Point {
    /**
     * Both coordinates are fixed at construction.
     */
    private final double x;
    private final double y;

    public Point(double aX, double aY) {
        x = aX;
        y = aY;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
