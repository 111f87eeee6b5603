package com.amazon.common.io;

import com.g.a.layout.LanguageDetectionException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** File helpers. */
public final class FileUtilities {

    private FileUtilities() {
    }

    /** Returns the text of a file read as UTF-8; throws LanguageDetectionException when it cannot be read. */
    public static String readContent(String path) throws LanguageDetectionException {
        try {
            // Reads the whole file into memory; bytes that are not valid UTF-8 become U+FFFD
            // instead of raising an error.
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new LanguageDetectionException("Cannot read " + path + ": " + e);
        }
    }
}
