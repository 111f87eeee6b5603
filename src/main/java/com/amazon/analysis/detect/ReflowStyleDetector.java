package com.amazon.analysis.detect;

/**
 * Tells whether a text calls for reflow-style version 11 or 12 (the yj handlers ask it for each
 * text node). No file of the program names a text that needs either version, and the newest one it
 * knows is 10 (KnownFeatureVersions.REFLOW_STYLE_VERSION), so no text calls for them.
 */
public final class ReflowStyleDetector {

    private ReflowStyleDetector() {
    }

    public static boolean requiresVersion11(final String text) {
        // Both checks ignore the text and always return false.
        return false;
    }

    public static boolean requiresVersion12(final String text) {
        return false;
    }
}
