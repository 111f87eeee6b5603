/*
 * Looks up a setting first as an environment variable, then as a JVM system property, then falls
 * back to the given default; a variable that is set but empty still wins.
 */
package com.amazon.html.preprocess;

public class EnvironmentSettings {

    private EnvironmentSettings() {
    }

    public static String getEnvOrProperty(String name, String defaultValue) {
        String result = System.getenv(name);
        if (result != null) {
            return result;
        }
        result = System.getProperty(name);
        if (result != null) {
            return result;
        }
        return defaultValue;
    }
}
