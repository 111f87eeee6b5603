/*
 * Pairs each impact level with a label and a code from 1 to 3; getValueOf maps a code back to its
 * constant.
 */
package com.amazon.publisher.messaging.types;

public enum Impact {
        CRITICAL("Critical", 0x01),
        DISTRACTING("Distracting", 0x02),
        DESTRUCTIVE("Destructive", 0x03);

    private final long m_value;
    private final String m_strValue;
    private static EnumValueLookup<Impact, Long> FACTORY = new EnumValueLookup<>(Impact.class);

    Impact(String strValue, long value) {
        m_strValue = strValue;
        m_value = value;
    }

    public String getValueStr() { return m_strValue; }

    public long getValue() {
        return m_value;
    }

    public static Impact getValueOf(long nValue) {
        // The long is boxed to Long to match the lookup's numeric keys: 2 gives DISTRACTING, 9
        // gives null.
        return FACTORY.lookup(nValue);
    }
}
