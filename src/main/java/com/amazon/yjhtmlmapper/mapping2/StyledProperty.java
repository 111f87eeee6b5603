package com.amazon.yjhtmlmapper.mapping2;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.style.YjStyleUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * Holder of a YJ property key together with its values.
 */
public class StyledProperty {

    /**
     * Key of the property; the value list may hold several entries, though applyTo sets only the
     * first.
     */
    private final PropertyKey key;
    private final List<PropertyValue2> values;

    /**
     * Uses the given list as is to hold the values.
     */
    public StyledProperty(PropertyKey key, List<PropertyValue2> values) {
        this.key = key;
        this.values = values;
    }

    public StyledProperty(PropertyKey key, PropertyValue2 value) {
        this.key = key;
        this.values = new ArrayList<>();
        this.values.add(value);
    }


    /**
     * Fails with NullPointerException from Validate when key or properties is null.
     */
    public StyledProperty(PropertyKey key, PropertyMap properties) {
        Validate.notNull(key, "EPropertyKey cannot be null");
        Validate.notNull(properties, "IYJProperties cannot be null");
        this.key = key;
        this.values = YjStyleUtils.getValuesForKey(key, properties);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Joins the values with commas, for example "key:a,b"; an empty list gives "key:".
        if (values.size() > 0) {
            sb.append(values.get(0).toString());
        }

        for (int i = 1; i < values.size(); i++) {
            sb.append(",").append(values.get(i).toString());
        }
        return key.getName() + ":" + sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof StyledProperty) {
            StyledProperty other = (StyledProperty) obj;
            // Keys are compared by name and values by their string forms, ignoring order and
            // duplicates.
            boolean equal = this.key.getName().compareTo(other.getKey().getName()) == 0;
            if (equal) {
                // Both sides must hold the same set of value strings.
                equal = valueStrings(this.values).equals(valueStrings(other.getValues()));
            }
            return equal;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * key.getName().hashCode() + valueStrings(values).hashCode();
    }

    private static Set<String> valueStrings(List<PropertyValue2> values) {
        Set<String> strings = new HashSet<>();
        for (PropertyValue2 propertyValue2 : values) {
            strings.add(propertyValue2.toString());
        }
        return strings;
    }

    public PropertyKey getKey() {
        return this.key;
    }

    public List<PropertyValue2> getValues() {
        return values;
    }

    /**
     * Sets the first value of each style onto the given properties.
     *
     * @param styleList         styles to apply
     * @param currentProperties properties to set them on
     * @throws Exception if a property can not be set; the message names the key and values
     */
    public static void applyTo(List<StyledProperty> styleList, PropertyMap currentProperties) throws Exception {
        // Stops at the first failing property; earlier ones stay set on currentProperties.
        for (StyledProperty style : styleList) {
            try {
                // Takes only the first value; an empty list throws, and the rethrown message then
                // shows the empty values.
                currentProperties.setProperty(style.getKey(), style.getValues().get(0));
            } catch (Exception exception) {
                // The new exception keeps the message but drops the original as cause.
                throw new Exception(exception.getMessage() + " Property key: " + style.getKey().getName()
                        + " Property value: " + style.getValues().toString());
            }
        }
    }

    public static List<StyledProperty> fromYjProperties(PropertyMap yjProperties) {
        List<StyledProperty> result = new ArrayList<StyledProperty>();
        // One StyledProperty per key, built from the key's single value.
        for (PropertyKey key : yjProperties.getKeys()) {
            result.add(new StyledProperty(key, yjProperties.getProperty(key)));
        }
        return result;
    }

}
