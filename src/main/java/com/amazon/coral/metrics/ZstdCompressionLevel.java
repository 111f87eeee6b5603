package com.amazon.coral.metrics;

/**
 * Mutable holder for a zstd compression level, kept within 1 to 22.
 */
public final class ZstdCompressionLevel {

    private static final int MIN_LEVEL = 1;
    private static final int MAX_LEVEL = 22;
    public static final int DEFAULT_LEVEL = 6;

    /**
     * Used when no level is set.
     */
    private int level = DEFAULT_LEVEL;

    public int getLevel() {
        return level;
    }

    /**
     * Returns this so calls can be chained; an out-of-range level throws and leaves the old value.
     */
    public ZstdCompressionLevel setLevel(int level) {
        this.level = validateLevel(level);
        return this;
    }

    /**
     * Validates the compression level.
     * @param level The compression level to validate.
     * @return The validated compression level.
     * @throws IllegalArgumentException If the compression level is outside the valid range.
     */
    public static int validateLevel(int level) {
        // The bounds are inclusive: 1 and 22 are accepted, 0 and 23 are rejected.
        if (level < MIN_LEVEL || level > MAX_LEVEL) {
            throw new IllegalArgumentException(
                    String.format("zstd compression level must be between %s and %s", MIN_LEVEL, MAX_LEVEL));
        }
        return level;
    }
}
