/*
 * Pairs each style fixup with the document property key it corrects, so callers can turn a
 * requested list of fixups into the property keys to gather values for. FONT_FAMILY_FIXUP and
 * FONT_FAMILY_FALLBACK_LIST_FIXUP both map to FONT_FAMILY.
 */
package com.amazon.Q.style;

import com.amazon.document.model.enums.PropertyKey;

import java.util.ArrayList;
import java.util.List;

public enum FixupType {
    FONT_SIZE_FIXUP(PropertyKey.FONT_SIZE),
    FONT_FAMILY_FIXUP(PropertyKey.FONT_FAMILY),
    FONT_COLOR_FIXUP(PropertyKey.TEXT_COLOR),
    LINE_HEIGHT_FIXUP(PropertyKey.LINE_HEIGHT),
    MARGIN_LEFT(PropertyKey.MARGIN_LEFT),
    MARGIN_RIGHT(PropertyKey.MARGIN_RIGHT),
    PADDING_LEFT(PropertyKey.PADDING_LEFT),
    PADDING_RIGHT(PropertyKey.PADDING_RIGHT),
    COLOR_FIXUP(PropertyKey.COLOR),
    FLOAT_FIXUP(PropertyKey.FLOAT),
    FONT_FAMILY_FALLBACK_LIST_FIXUP(PropertyKey.FONT_FAMILY);
    
    
    private PropertyKey m_yjPropertyName;
    
    FixupType(PropertyKey propertyName) {
        m_yjPropertyName = propertyName;
    }
    
    public PropertyKey getYJPropertyName() {
        return m_yjPropertyName; 
    }
    
    /**
     * Maps each fixup type to its property name.
     */
    public static List<PropertyKey> getYJPropertyNames(List<FixupType> types) {
        // Keeps input order and gives one key per type, so asking for both font-family types
        // yields FONT_FAMILY twice.
        List<PropertyKey> yjNames = new ArrayList<>();
        for (FixupType type: types) {
            yjNames.add(type.getYJPropertyName());
        }
        return yjNames;
    }
}
