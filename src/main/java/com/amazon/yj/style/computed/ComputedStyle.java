package com.amazon.yj.style.computed;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * equals is overridden without hashCode, so two equal styles can hash differently; do not use
 * ComputedStyle as a HashMap or HashSet key.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "HE_EQUALS_USE_HASHCODE")
public class ComputedStyle {
    /**
     * Marker value for the default font fixup
     */
    public static final String DEFAULT_FONT_MARKER = "$amzn_fixup_default_font$";
    /**
     * Font style constant for normal fonts
     */
    public static final String NORMAL_FONT_STYLE = "normal";
    /**
     * Font weight constant for normal fonts
     */
    public static final String NORMAL_FONT_WEIGHT = "normal";

    /**
     * Keys are unique, so setting a key again replaces its value. The map holds only this style's
     * own values; the parent's values are never merged in.
     */
    private final HashMap<PropertyKey, PropertyValue2> properties;

    /**
     * The parent reference is only stored and returned. Lookups in this class never fall back to
     * the parent.
     */
    private final ComputedStyle parent;

    /**
     * The three flags are false until a setter is called. They are kept apart from the property
     * map, so they never affect equals.
     */
    private boolean hasBorder;

    private boolean hasBackgroundColor;

    private boolean hasBackgroundImage;

    /**
     * A computed style is essentially a map that is it holds a set of properties
     * with computed values
     * 
     * @param parent the parent element of this computed style
     */
    public ComputedStyle(ComputedStyle parent) {
        // All three flags start false, and copy() only carries them over because it calls each
        // setter explicitly.
        this.properties = new HashMap<>();
        this.parent = parent;
        this.hasBorder = false;
        this.hasBackgroundColor = false;
        this.hasBackgroundImage = false;
    }

    /**
     * Create a computed style with no parent
     */
    public ComputedStyle() {
        this(null);
    }

    /**
     * Add a propertykey with the given value to this computed style, overriding any
     * previous values for the same key
     * 
     * @param key   is unique identification for a property
     * @param value holds the value being assigned to the given property key
     */
    public void setProperty(PropertyKey key, PropertyValue2 value) {
        // Null keys and values are rejected, so getProperty returning null always means the key is
        // absent, never a stored null.
        Validate.notNull(key, "Property name can not be empty when adding it to a computed style");
        Validate.notNull(value, "Property value can not be null when adding it to a computed style");
        this.properties.put(key, value);
    }

    /**
     * Gets the property value for a PropertyKey
     * 
     * @param key the propertyKey
     * @return the PropertyValue for this key, or null if none exists
     */
    public PropertyValue2 getProperty(PropertyKey key) {
        return properties.get(key);
    }

    /**
     * Two styles are equal when their property maps are equal. The parent and the three flags are
     * ignored, so styles that differ only in those compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ComputedStyle other = (ComputedStyle) obj;
        // The map is final and set in the constructor, so this null branch is never reached.
        if (this.properties == null) {
            if (other.properties != null) {
                return false;
            }
        } else if (!this.properties.equals(other.properties)) {
            return false;
        }
        /*
         * booleans don't factor into equality, but will appear in toString()
         */
        return true;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ComputedStyle [");
        // The entries are copied into a list so they can be sorted without touching the backing
        // map.
        List<Map.Entry<PropertyKey, PropertyValue2>> entries = new ArrayList<Map.Entry<PropertyKey, PropertyValue2>>(
                properties.entrySet());
        /*
         * Sort entries by key name for a deterministic order.
         */
        Collections.sort(entries, new Comparator<Map.Entry<PropertyKey, PropertyValue2>>() {
            @Override
            public int compare(Map.Entry<PropertyKey, PropertyValue2> o1, Map.Entry<PropertyKey, PropertyValue2> o2) {
                // Sorting by enum name rather than ordinal gives alphabetical order. Reordering
                // the enum does not change the output.
                return o1.getKey().name().compareTo(o2.getKey().name());
            }
        });
        for (Map.Entry<PropertyKey, PropertyValue2> entry : entries) {
            sb.append("{" + entry.getKey().toString() + "=" + entry.getValue().toString() + "}");
        }
        // The flags are printed after the properties in a fixed order, so the whole string is
        // deterministic.
        sb.append("{hasBackgroundColor:" + this.hasBackgroundColor + "}");
        sb.append("{hasBackgroundImage:" + this.hasBackgroundImage + "}");
        sb.append("{hasBorder:" + this.hasBorder + "}");
        sb.append("]");
        return sb.toString();
    }

    /**
     * Creates a copy of the source, with the given parent.
     * 
     * @param source is the computed style being copied
     * @param parent is the new parent for copied style
     * @return a copy of computed style with the new parent
     */
    public static ComputedStyle copy(ComputedStyle source, ComputedStyle parent) {
        Validate.notNull(source, "Style to be copied cannot be null");

        // The copy gets a new map but the same PropertyValue2 instances, so changing a shared
        // value object shows through both styles.
        ComputedStyle result = new ComputedStyle(parent);
        for (Map.Entry<PropertyKey, PropertyValue2> entry : source.properties.entrySet()) {
            result.setProperty(entry.getKey(), entry.getValue());
        }

        // Preserve 'has' attributes
        result.setHasBackgroundColor(source.getHasBackgroundColor());
        // If a new flag field is added, copy() must set it here too, or copies will drop it.
        result.setHasBackgroundImage(source.getHasBackgroundImage());
        result.setHasBorder(source.getHasBorder());

        return result;
    }

    /**
     * returns the number of properties in the style
     * 
     * @return the number of properties in the style
     */
    public int size() {
        return properties.size();
    }

    /**
     * the parent element of this computed style object
     * 
     * @return a computed style object if it has previously been initialized, else
     *         it returns null
     */
    public ComputedStyle getParent() {
        // This is null for styles built with the no-argument constructor.
        return parent;
    }

    /**
     * the flag indicates whether computed style has a border
     * 
     * @return true if style has border, else false
     */
    public boolean getHasBorder() {
        return hasBorder;
    }

    /**
     * Sets the flag that indicates whether the computed style has border around it
     * 
     * @param hasBorder is a boolean argument. Set to true to indicate computed
     *                  style as having border else false
     */
    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }

    /**
     * Gets the flag indicating if this style has a background color
     * 
     * @return flag indicating if this style has a background color
     */
    public boolean getHasBackgroundColor() {
        return hasBackgroundColor;
    }

    /**
     * Sets whether this style defines a background color.
     * 
     * @param hasBackgroundColor true if this style defines a background color
     */
    public void setHasBackgroundColor(boolean hasBackgroundColor) {
        this.hasBackgroundColor = hasBackgroundColor;
    }

    /**
     * Get whether this style has a background image.
     * 
     * @return true if this style defines a background image
     */
    public boolean getHasBackgroundImage() {
        return hasBackgroundImage;
    }

    /**
     * Set whether this style defines a background image
     * 
     * @param hasBackgroundImage true if this style defines a background image
     */
    public void setHasBackgroundImage(boolean hasBackgroundImage) {
        this.hasBackgroundImage = hasBackgroundImage;
    }

    /**
     * returns the set of property keys associated with the properties in this
     * computed style
     * 
     * @return the set of property keys associated with the properties
     */
    public Set<PropertyKey> getProperties() {
        // This is the live key set of the backing map. Removing a key through it removes the
        // property from this style.
        return properties.keySet();
    }
}
