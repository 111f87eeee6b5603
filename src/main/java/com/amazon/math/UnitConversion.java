package com.amazon.math;

public class UnitConversion {
    private static final double PIXELS_PER_EM = 16.0;
    private static final double POINTS_PER_PICA = 12.0;

    /**
     * Convert from points to picas.
     * 
     * @param value the amount in points
     * @return Double the amount in picas
     */
    public static double pointsToPicas(double value) {
        return value / POINTS_PER_PICA;
    }

    /**
     * Convert from picas to points.
     * 
     * @param value the amount in picas
     * @return Double the amount in points
     */
    public static double picasToPoints(double value) {
        return value * POINTS_PER_PICA;
    }

    /**
     * Convert from pixels to em.
     * 
     * @param value the amount in pixels
     * @return Double the amount in em
     */
    public static double pixelsToEm(double value) {
        return value / PIXELS_PER_EM;
    }

}
