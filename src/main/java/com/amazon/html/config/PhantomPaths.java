/*
 * Resolves the preprocessor executable and script paths from the configuration keys path_phantomjs
 * and path_inlinejs; a missing key raises ConfigException, and a relative value is made absolute
 * against the current working directory.
 */
package com.amazon.html.config;

import config.loader.AppEnvironment;
import config.loader.ConfigException;

import java.io.File;

public class PhantomPaths {

    public static final String getPhantomJsPath() {
        return resolvePath("path_phantomjs");
    }

    public static final String getInlineJsPath() {
        return resolvePath("path_inlinejs");
    }

    private static String resolvePath(String propertyName) {
        String path = AppEnvironment.getString(propertyName);
        if (path == null) {
            throw new ConfigException("Value missing for key -" + propertyName);
        }
        return new File(path).getAbsolutePath();
    }
}
