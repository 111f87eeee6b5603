package com.amazon.common.io;

import com.g.a.layout.E;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** File helpers. */
public final class FileUtilities {

    private FileUtilities() {
    }

    /** Returns the text of a file read as UTF-8; throws E when it cannot be read. */
    public static String readContent(String path) throws E {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new E("Cannot read " + path + ": " + e);
        }
    }
}
