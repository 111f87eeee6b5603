/*
 * Two priorities, each with a label and a code: 1 is HIGH and 2 is LOW; getValueOf maps a code
 * back to its constant.
 */
package com.amazon.publisher.messaging.types;

public enum Priority2 {
        HIGH("high", 0x1),
        LOW("low", 0x2);

    private final long m_value;
    private final String m_strValue;
    private static EnumValueLookup<Priority2, Long> FACTORY = new EnumValueLookup<>(Priority2.class);

    Priority2(String strValue, long value) {
        m_strValue = strValue;
        m_value = value;
    }

    public String getValueStr() { return m_strValue; }

    public long getValue() {
        return m_value;
    }

    public static Priority2 getValueOf(long nValue) {
        // The long is boxed to Long to match the lookup's keys; any code but 1 or 2 gives null.
        return FACTORY.lookup(nValue);
    }
}
