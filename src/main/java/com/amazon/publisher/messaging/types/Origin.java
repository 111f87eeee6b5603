/*
 * Two origins, each with a label and a code, 1 for PUBLISHER and 2 for INTERNAL; getValueOf maps a
 * code back to its constant.
 */
package com.amazon.publisher.messaging.types;

public enum Origin {
    PUBLISHER("publisher", 0x01),
    INTERNAL("internal", 0x02);

    private final long m_value;
    private final String m_strValue;
    private static EnumValueLookup<Origin, Long> FACTORY = new EnumValueLookup<>(Origin.class);

    Origin(String strValue, long value) {
        m_strValue = strValue;
        m_value = value;
    }

    public String getValueStr() { return m_strValue; }

    public long getValue() {
        return m_value;
    }

    public static Origin getValueOf(Long nValue) {
        // Codes other than 1 and 2, or null, return null.
        return FACTORY.lookup(nValue);
    }
}
