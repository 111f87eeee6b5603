package com.amazon.epubediting.core.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Finds the file that a path taken from an EPUB package names, where the name on disk differs
 * from the path: percent-encoded characters, or letters in another case, as ZIP archives made on
 * case-insensitive systems hold them.
 */
public final class ZipPathResolver {

    private ZipPathResolver() {
    }

    /**
     * Returns the path of the existing file that the given path names, or null if there is none.
     */
    public static String resolve(String path) {
        String decoded = path;
        // A malformed escape such as a lone or unfinished '%' makes decode throw; the raw path is
        // then tried as it stands.
        try {
            // A literal '+' is escaped first so the decoder keeps it instead of turning it into a
            // space: "a+b.xhtml" stays "a+b.xhtml", while "a%20b.xhtml" becomes "a b.xhtml".
            decoded = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // keep the path as it is
        }
        File file = new File(decoded);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        // The path is made absolute so that the case-insensitive walk has parents to climb up to
        // the root.
        File found = findIgnoringCase(file.getAbsoluteFile());
        return found == null ? null : found.getAbsolutePath();
    }

    /**
     * Climbs to the nearest existing ancestor, then matches each lower name ignoring case. The
     * first listed match wins when several names differ only by case. Returns null if any level
     * has no match.
     */
    private static File findIgnoringCase(File file) {
        if (file.exists()) {
            return file;
        }
        File parent = file.getParentFile();
        File existingParent = parent == null ? null : findIgnoringCase(parent);
        // list() gives null when the parent is not a directory or cannot be read.
        String[] names = existingParent == null ? null : existingParent.list();
        if (names == null) {
            return null;
        }
        for (String name : names) {
            if (name.equalsIgnoreCase(file.getName())) {
                return new File(existingParent, name);
            }
        }
        return null;
    }
}
