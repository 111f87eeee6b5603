/*
 * Tags the kind of each property value with a lowercase name. It resolves a name back to its type
 * through an unmodifiable map that the static block builds once.
 */
package com.amazon.document.model.enums;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum ValueType {
    VALUE_TYPE_STRING("string"),
    VALUE_TYPE_INT("int"),
    VALUE_TYPE_DECIMAL("decimal"),
    VALUE_TYPE_BOOL("bool"),
    VALUE_TYPE_MEASURE("measure"),
    VALUE_TYPE_LIST("list"),
    VALUE_TYPE_COMPOSITE("composite"),
    VALUE_TYPE_REFERENCE("reference"),
    VALUE_TYPE_KVG_PATH("kvgpath"),
    VALUE_TYPE_CONDITION("condition"),
    VALUE_TYPE_BLOB("blob");
    
    private final String m_valueType;

    private ValueType(String aValueType) {
        m_valueType = aValueType;
    }
    
    public String getName() {
        return m_valueType;
    }
    
    /**
     * Keyed by getName(), so each name must stay unique or a later constant would overwrite an
     * earlier one.
     */
    private static final Map<String, ValueType> STR_TO_PROP_VALUE_MAP;
    static {
        final ValueType[] aProperties = ValueType.values();
        final Map<String, ValueType> aMap = new HashMap<String, ValueType>(aProperties.length);
        for (final ValueType property : aProperties) {
            aMap.put(property.getName(), property);
        }
        STR_TO_PROP_VALUE_MAP = Collections.unmodifiableMap(aMap);
    }
    
    /**
     * Returns the ValueType whose name equals the argument exactly and case-sensitively, or null
     * for an unknown name.
     */
    public static ValueType getPropertyUnit(final String aString) {
        return STR_TO_PROP_VALUE_MAP.get(aString);
    }
}
