package com.amazon.aa.render;

import java.util.HashMap;
import java.util.Map;

/**
 * FeatureSet represents a standard collection of <key, value> pairs following
 * the proper {@link RenderFeature} requirement.
 */
public class FeatureSet {
    /**
     * Keys are resolved RenderFeature constants. A string that matches no feature ends up under
     * the null key, which HashMap permits.
     */
    private final Map<RenderFeature, String> values = new HashMap<RenderFeature, String>();

    /**
     * Stores the corresponding value to search key in values.
     * @param key
     *        search key
     * @param value
     *        search value
     */
    public void setValue(String key, String value) {
        // do not allow null key or value
        if (key == null) {
            throw new IllegalArgumentException("Input feature key cannot be null");
        } else if (value == null) {
            throw new IllegalArgumentException("Input feature value cannot be null");
        }

        // With an unknown key this returns null, so all unrecognised keys overwrite one another in
        // a single null entry.
        RenderFeature feature = RenderFeature.getValue(key);
        values.put(feature, value);
    }

    /**
     * @param key
     *        search key
     * @return returns null if there is no mapped value with the corresponding key
     */
    public String getValue(RenderFeature key) {
        return values.get(key);
    }

    /**
     * @return the values
     */
    public Map<RenderFeature, String> getValues() {
        // Returns the live map, so changes made by the caller affect this set.
        return values;
    }

}
