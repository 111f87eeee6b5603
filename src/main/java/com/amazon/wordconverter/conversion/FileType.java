/*
 * Maps the four Word-style extensions to constants; lookup ignores case, so "DOCX" gives DOCX, and
 * an unmatched or null value returns null.
 */
package com.amazon.wordconverter.conversion;

/**
 * Supported file types for word conversion
 */
public enum FileType {
    DOC("doc"), DOCX("docx"), RTF("rtf"), ODT("odt");

    private final String m_value;

    private FileType(String value) {
        m_value = value;
    }

    public String getValue() {
        return m_value;
    }

    public static FileType getFileTypeFromValue(String value) {
        for (FileType fileType : values()) {
            if (fileType.getValue().equalsIgnoreCase(value)) {
                return fileType;
            }
        }
        return null;
    }
}
