package com.amazon.kcfpositionmapcreator.util;

/**
 * Settings of one position map run: whether the steps log their details, and the folder the
 * outputs and working files go to.
 */
public final class ConverterSettings {
    /**
     * Process-wide state: configure must run before any step reads it; until then logging is off
     * and the folder is null.
     */
    private static boolean enabled;
    private static String outputFile;

    private ConverterSettings() {
    }

    public static void configure(boolean verbose, String outputDirectory) {
        enabled = verbose;
        outputFile = outputDirectory;
    }

    /**
     * Whether the steps log their details.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    public static String getOutputFile() {
        return outputFile;
    }
}
