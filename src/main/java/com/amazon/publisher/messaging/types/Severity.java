/*
 * Four severities with labels and codes from 1 (ERROR) to 4 (IMPROVEMENT); getValueOf maps a code
 * back to its constant.
 */
package com.amazon.publisher.messaging.types;

public enum Severity {
        ERROR("Error", 0x01),
        WARNING("Warning", 0x02),
        INFO("Info", 0x03),
        IMPROVEMENT("Improvement", 0x04);

    private final long m_value;
    private final String m_strValue;
    /**
     * Since the label getter here is getStrValue, not getValueStr, the lookup holds only the
     * numeric codes as keys.
     */
    private static EnumValueLookup<Severity, Long> FACTORY = new EnumValueLookup<>(Severity.class);

    Severity(String strValue, long value) {
        m_strValue = strValue;
        m_value = value;
    }

    public String getStrValue() { return m_strValue; }

    public long getValue() {
        return m_value;
    }

    public static Severity getValueOf(Long nValue) {
        return FACTORY.lookup(nValue);
    }
}
