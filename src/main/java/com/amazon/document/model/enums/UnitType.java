/*
 * Names the measurement units used by measures and gives each a short text name. A static block
 * builds an unmodifiable name-to-unit map once from values(), and getPropertyUnit resolves a name
 * through it.
 */
package com.amazon.document.model.enums;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum UnitType {
    UNIT_PIXEL("px"),
    UNIT_POINT("pt"),
    UNIT_EM("em"),
    UNIT_EX("ex"),
    UNIT_LINE_HEIGHT("lh"),
    /**
     * Its name is the word "percent", not a symbol.
     */
    UNIT_PERCENT("percent"),
    UNIT_CENTI_METER("cm"),
    UNIT_MILLI_METER("mm"),
    UNIT_INCH("in"),
    UNIT_REM("rem"),
    UNIT_VW("vw"),
    UNIT_VH("vh");
    
    private final String m_unitName;

    private UnitType(String aUnitName) {
        m_unitName = aUnitName;
    }
    
    public String getName() {
        return m_unitName;
    }
    
    private static final Map<String, UnitType> STR_TO_PROP_UNIT_MAP;
    static {
        final UnitType[] aPropertyUnits = UnitType.values();
        final Map<String, UnitType> aMap = new HashMap<String, UnitType>(aPropertyUnits.length);
        for (final UnitType property : aPropertyUnits) {
            aMap.put(property.getName(), property);
        }
        STR_TO_PROP_UNIT_MAP = Collections.unmodifiableMap(aMap);
    }
    
    /**
     * Exact, case-sensitive match, so "PX" finds nothing; unknown names and null give null.
     */
    public static UnitType getPropertyUnit(final String aString) {
        return STR_TO_PROP_UNIT_MAP.get(aString);
    }
}
