package com.amazon.validation4;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the tokens tracked and not yet released.
 */
final class TokenTracker {

    private final Map<ExpressionType, Integer> counts = new HashMap<>();

    synchronized boolean isTracked(ExpressionType token) {
        return counts.containsKey(token);
    }

    synchronized void track(ExpressionType token) {
        counts.merge(token, 1, Integer::sum);
    }

    /**
     * Releases one tracking of the token; the token is no longer tracked once all are released.
     */
    synchronized void release(ExpressionType token) {
        // A count of 1 maps to null, which removes the key, so isTracked turns false; releasing an
        // untracked token does nothing.
        counts.computeIfPresent(token, (t, n) -> n > 1 ? n - 1 : null);
    }
}
