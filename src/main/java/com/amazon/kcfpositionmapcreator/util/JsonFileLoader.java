/*
 * Parses one JSON document from a file and returns it as a JSONObject.
 */
package com.amazon.kcfpositionmapcreator.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Reads a JSON object from a file in the given encoding (the platform's when null).
 */
public final class JsonFileLoader {

    private JsonFileLoader() {
    }

    public static JSONObject loadJson(File file, String encoding) throws IOException, ParseException {
        // A null encoding selects the platform default charset; an unknown name makes
        // Charset.forName throw.
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()),
                encoding == null ? Charset.defaultCharset() : Charset.forName(encoding))) {
            // The cast fails with ClassCastException when the top-level value is not an object,
            // such as an array; the reader is closed even when parsing fails.
            return (JSONObject) new JSONParser().parse(reader);
        }
    }
}
