/*
 * Keeps one process-wide debug flag in a static field, set from the parsed arguments and read
 * wherever debug output is gated.
 */
package com.amazon.conversion.cli;

public class ConversionDebug {
    private static boolean debugEnabled;

    private ConversionDebug() {
        debugEnabled = false;
    }

    public static void setDebugEnabled(boolean enabled) {
        ConversionDebug.debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return ConversionDebug.debugEnabled;
    }
}
