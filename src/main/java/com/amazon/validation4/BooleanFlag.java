package com.amazon.validation4;

/**
 * Wraps a boolean value; only the TRUE and FALSE instances exist.
 */
final class BooleanFlag
{
    /**
     * Only these two instances exist because the constructor is private, so identity comparison
     * against TRUE or FALSE is equivalent to comparing values.
     */
    static final BooleanFlag TRUE = new BooleanFlag(true);
    static final BooleanFlag FALSE = new BooleanFlag(false);

    private final boolean value;

    private BooleanFlag(boolean value)
    {
        this.value = value;
    }

    /**
     * Returns the wrapped value.
     */
    boolean getValue()
    {
        return value;
    }
}
