/*
 * Reads a setting from an environment variable, falls back to the lower-cased system property,
 * then to the default; with NODEJS_PATH unset but -Dnodejs_path=/x set, it yields /x.
 */
package com.amazon.rasterizer.engine;

public final class EnvironmentUtil {
    private EnvironmentUtil() {}

    public static String getEnvOrProperty(String name, String defaultValue) {
        String value = defaultValue;

        if (System.getenv(name) != null) {
            value = System.getenv(name);
        }

        if (value == defaultValue && System.getProperty(name.toLowerCase()) != null) {
            value = System.getProperty(name.toLowerCase());
        }
        return value;
    }
}
