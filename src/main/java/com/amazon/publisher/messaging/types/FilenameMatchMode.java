/*
 * Names three file-matching modes by the codes 1 to 3, and getValueOf maps a code back to its
 * constant.
 */
package com.amazon.publisher.messaging.types;

public enum FilenameMatchMode {
    FILENAME_BASED(0x01),
    FILENAME_LINE_NO_BASED(0x02),
    FILENAME_PRECEDING_TEXT_BASED(0x03);

    private final long m_value;
    private static EnumValueLookup<FilenameMatchMode, Long> FACTORY = new EnumValueLookup<>(FilenameMatchMode.class);

    FilenameMatchMode(long value) {
        m_value = value;
    }

    public long getValue() {
        return m_value;
    }

    public static FilenameMatchMode getValueOf(Long nValue) {
        // A null or unknown code, such as 4, returns null.
        return FACTORY.lookup(nValue);
    }
}
