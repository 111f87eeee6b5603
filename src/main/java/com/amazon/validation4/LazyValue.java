package com.amazon.validation4;

/**
 * An input value given when the holder is made.
 */
class LazyValue {

    private final Object input;

    LazyValue(Object input) {
        this.input = input;
    }

    /**
     * Unchecked cast, so a wrong T fails only where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    <T> T getInput(ExpressionContext context) {
        return (T) input;
    }
}
