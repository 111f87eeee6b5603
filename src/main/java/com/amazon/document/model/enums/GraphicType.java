package com.amazon.document.model.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the kind of graphic
 *
 */
public enum GraphicType {

    /**
     * An image graphic which is of type IMAGE
     */
    IMAGE("image"),

    /**
     * An image graphic which is of type SVG
     */
    SVG("svg");

    // Keyed by the constant's name.
    private static final Map<String, GraphicType> STR_TO_PROP_KEY_MAP;
    static {
        // The map is keyed by the constant name, not the lowercase string, so "IMAGE" resolves and
        // "image" does not.
        GraphicType[] dirs = GraphicType.values();
        Map<String, GraphicType> map = new HashMap<String, GraphicType>(dirs.length);
        for (GraphicType dir : dirs) {
            map.put(dir.name(), dir);
        }
        // Wrapping the map stops forValue callers from changing it after class loading.
        STR_TO_PROP_KEY_MAP = Collections.unmodifiableMap(map);
    }

    private String m_str;

    private GraphicType(String aStr) {
        m_str = aStr;
    }

    private String getAsString() {
        return m_str;
    }

    @JsonCreator
    public static GraphicType forValue(String val) {
        // An unknown name or null returns null; HashMap allows a null key, so null input does not
        // throw.
        return STR_TO_PROP_KEY_MAP.get(val);
    }
}
