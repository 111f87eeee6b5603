package com.amazon.adapter.render;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Attributes about the layout for comparison at later points
 *
 *
 */
public class LayoutAttributes {

    /**
     * Construct a layout attributes object with values and class
     * @param layout
     */
    public LayoutAttributes(final RenderLayout layout)
    {
        this.layout = layout;
        this.attributes = new HashMap<String, String>();
    }

    /**
     * Retrieve the the underlying layout
     * @return the layout
     */
    public RenderLayout getLayout()
    {
        return this.layout;
    }

    /**
     * Set the value of a particular attribute
     * @param attribute Name
     * @param value Value
     */
    public void setAttribute(final String attribute, final String value)
    {
        this.attributes.put(attribute, value);
    }

    /**
     * Get an attribute's value at a given time
     * @param attribute Name
     * @return Attribute value
     */
    public String getAttribute(final String attribute)
    {
        return this.attributes.get(attribute);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object object)
    {
        if (object == null ||
            object instanceof LayoutAttributes == false) {
            return false;
        }

        // Equality uses the layout only. The attribute map is ignored, so two objects with the
        // same layout but different attributes are equal. A null layout on either side throws.
        if (((LayoutAttributes)object).getLayout().compareTo(this.layout) != 0 ) {
            return false;
        }

        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hb = new HashCodeBuilder();
        // The hash uses only the layout name, which agrees with equals. A null layout throws here.
        hb.append(this.layout.getName());
        return hb.toHashCode();
    }


    private final RenderLayout layout;
    private final Map<String, String> attributes;
}
