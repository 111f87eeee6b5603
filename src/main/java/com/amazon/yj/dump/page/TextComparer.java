/*
 * Compares two files by full text read in the platform default charset, so line-ending differences
 * count, unlike FileHelper.linesEqual.
 */
package com.amazon.yj.dump.page;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class TextComparer {

    public static boolean filesEqual(final File expected,
        final File actual) throws IOException {
        return stringsEqual(FileUtils.readFileToString(expected),
            FileUtils.readFileToString(actual));
    }

    public static boolean stringsEqual(final String expected,
        final String actual) {
        // A null expected throws NullPointerException.
        return expected.equals(actual);
    }
}
