package com.amazon.kfx.serdes;

/**
 * A position entry waiting in the serializer's state store: the container key it belongs to
 * and the offset it starts at. It is filed under the offset where it ends.
 */
public class Handler {
    private final String key;
    /**
     * A long, so start offsets past the int range fit.
     */
    private final long start;

    public Handler(final String key, final long start) {
        this.key = key;
        this.start = start;
    }
}
