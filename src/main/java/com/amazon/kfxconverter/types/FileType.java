package com.amazon.kfxconverter.types;

/**
 * Input file types the converter knows, by extension (value) and by the code written to the report.
 */
public enum FileType {
    /**
     * Codes are strings from 1 to 13 in declaration order, with 0 for UNSUPPORTED. Values are
     * lowercase, so "EPUB" gives UNSUPPORTED.
     */
    EPUB("epub", "1"),
    HTM("htm", "2"),
    HTML("html", "3"),
    XHT("xht", "4"),
    XHTML("xhtml", "5"),
    OPF("opf", "6"),
    ZIP("zip", "7"),
    MOBI("mobi", "8"),
    PRC("prc", "9"),
    AZW("azw", "10"),
    AZW3("azw3", "11"),
    DOC("doc", "12"),
    DOCX("docx", "13"),
    /**
     * Any other extension; it has no value, so no extension matches it.
     */
    UNSUPPORTED(null, "0");

    private final String mValue;
    private final String mCode;

    FileType(final String value, final String code) {
        mValue = value;
        mCode = code;
    }

    public String getValue() {
        return mValue;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Exact, case-sensitive match on the extension; anything else gives UNSUPPORTED.
     */
    public static FileType getFileTypeFromValue(String value) {
        // A null value also gives UNSUPPORTED, because equals on null is false and UNSUPPORTED's
        // null value is skipped.
        for (FileType fileType : values()) {
            if (fileType.mValue != null && fileType.mValue.equals(value)) {
                return fileType;
            }
        }
        return UNSUPPORTED;
    }
}
