/*
 * Builds and parses style names of the form version-kind-fontFamily-className, joined by "-".
 * toString writes the four fields and leaves UNKNOWN and blank parts empty. parse splits a name
 * back into a key and falls back to an UNKNOWN key when the text has too few parts. setClassName
 * strips separators and replaces long names so the class name stays a single field.
 */
package com.amazon.f.stylecache;

import com.amazon.style.IdGenerator;

import org.apache.commons.lang3.StringUtils;

public class StyleCacheKey {
    private String version = DEFAULT_VERSION;

    private StyleKind kind;

    private String className;

    private String fontFamily;

    private static final String STYLE_PREFIX = "style-";

    private static final String SEPARATOR = "-";
    private static final String DEFAULT_VERSION = "V_1_0";
    private static final int MAX_CLASS_NAME_LENGTH = 50;

    private static final String LONG_CLASS_NAME = "long_class_name";

    public StyleCacheKey(StyleKind kind, String className, String fontFamily) {
        this.setKind(kind);
        this.setClassName(className);
        this.setFontFamily(fontFamily);
    }

    public StyleCacheKey() {
        this.kind = StyleKind.UNKNOWN;
        this.className = "";
        this.fontFamily = "";
    }

    // Format: version-kind-fontFamily-className, empty parts written as empty text
    @Override
    public String toString() {
        // Example: kind PARA, family "serif" and class "body" give "V_1_0-PARA-serif-body"; with
        // kind UNKNOWN the result is "V_1_0--serif-body".
        String result = version;
        result += SEPARATOR;
        if (this.kind != StyleKind.UNKNOWN) {
            result += this.kind.name();
        }
        result += SEPARATOR;
        if (!StringUtils.isBlank(this.fontFamily)) {
            result += this.fontFamily;
        }
        result += SEPARATOR;
        if (!StringUtils.isBlank(this.className)) {
            result += this.className;
        }
        return result;
    }

    public static StyleCacheKey parse(String str) {
        if (str == null || str.length() == 0) {
            return unknownKey();
        }

        // Limit -1 keeps trailing empty parts, so "V_1_0-PARA-serif-" yields four parts with an
        // empty class name.
        String[] strs = str.split(SEPARATOR, -1);

        if (strs.length < 3) {
            return unknownKey();
        }

        StyleCacheKey key = new StyleCacheKey();

        key.version = strs[0];

        // Text matching no kind leaves the UNKNOWN set by the no-argument constructor.
        if (strs[1].equals(StyleKind.CHAR.name())) {
            key.kind = StyleKind.CHAR;
        } else if (strs[1].equals(StyleKind.PARA.name())) {
            key.kind = StyleKind.PARA;
        } else if (strs[1].equals(StyleKind.UNKNOWN.name())) {
            key.kind = StyleKind.UNKNOWN;
        }
        key.fontFamily = strs[2];
        // Example: "V_1_0-CHAR-serif" has three parts, so className stays "".
        if (strs.length > 3) {
            key.className = strs[3];
        }
        return key;
    }

    public void setKind(StyleKind kind) {
        this.kind = kind;
    }

    public void setClassName(String className) {
        if (StringUtils.isBlank(className)) {
            this.className = "";
        } else {
            String name = className.replaceAll(SEPARATOR, "");
            // Example: "a-b" is stored as "ab"; a name longer than 50 characters after stripping
            // becomes "long_class_name".
            this.className = name.length() > MAX_CLASS_NAME_LENGTH ? LONG_CLASS_NAME : name;
        }
    }

    public void setFontFamily(String fontFamily) {
        // The font family is stored as given, without removing separators.
        this.fontFamily = fontFamily;
    }

    public StyleKind getKind() {
        return this.kind;
    }

    public String getClassName() {
        return this.className;
    }

    public String getFontFamily() {
        return this.fontFamily;
    }

    private static StyleCacheKey unknownKey() {
        StyleCacheKey key = new StyleCacheKey();
        key.setKind(StyleKind.UNKNOWN);
        // The font family comes from IdGenerator.generateId; the version stays the default.
        key.setFontFamily(IdGenerator.generateId());
        return key;
    }
}
