package com.amazon.yj.processing.constants;

public class LayoutConstants {
    /**
     * The left string literal
     */
    public static final String LEFT = "left";
    /**
     * The right string literal
     */
    public static final String RIGHT = "right";

    /**
     * Shared defaults for layout code.
     */
    public static final int DEFAULT_COUNT = 1;

    public static final long DEFAULT_DELAY_MS = 1200;
}
