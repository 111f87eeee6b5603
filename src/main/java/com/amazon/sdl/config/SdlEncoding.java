/*
 * Shared constants for SDL encoding: Ion field and annotation names, separators, the UTF-8
 * charset, and the type names that ionTypeNames exposes.
 */
package com.amazon.sdl.config;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SdlEncoding {
    // SDL Version
    public static final String MAJOR_VERSION = "major_version";
    public static final String MINOR_VERSION = "minor_version";
    public static final String EMPTY_KEY = "";
    public static final String SNAPSHOT_VERSION = "snapshot_version";
    // Shared strings
    public static final String DOT = ".";
    public static final String AT_SIGN = "@";
    public static final String EMPTY_VALUE = "";

    // Structure and field names
    public static final String TYPES = "types";
    public static final String NAME_FIELD = "name";
    public static final String TYPE_FIELD = "type";
    public static final String PACKAGE_FIELD = "package";
    public static final String PACKAGES = "packages";

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Builds a new unmodifiable set from the fourteen names in ION_TYPE_NAMES on each call, so
     * callers cannot change the shared array through it.
     */
    public static Set<String> ionTypeNames() {
        final Set<String> ionTypeNames = new HashSet<>();
        for (String name : ION_TYPE_NAMES) {
            ionTypeNames.add(name);
        }
        return Collections.unmodifiableSet(ionTypeNames);
    }

    /**
     * Besides the Ion type names, the array also holds "any".
     */
    private static final String[] ION_TYPE_NAMES = { "null", "bool", "int",
            "float", "decimal", "timestamp", "string", "symbol", "blob",
            "clob", "struct", "list", "sexp", "any" };
}
