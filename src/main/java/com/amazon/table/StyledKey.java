/*
 * Pairs a StyleKey with a string value; equals and hashCode both use the pair, so a HashSet such
 * as BaseKeyHolder's keeps one entry per property and value, and toString prints, for example,
 * "font_size - 12".
 */
package com.amazon.table;

import com.amazon.table.StyleKeys.StyleKey;

public class StyledKey
{
    private StyleKey property;
    private String value;

    public StyledKey(StyleKey property, String value)
    {
        this.property = property;
        this.value = value;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == null)
            return false;
        if (!(other instanceof StyledKey))
            return false;
        StyledKey otherKey = (StyledKey)other;
        // property and value of this key are dereferenced here, so equals needs both to be
        // non-null on this side, while hashCode maps a null field to 0.
        return property.equals(otherKey.getProperty()) && value.equals(otherKey.getValue());
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((property == null) ? 0 : property.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    /**
     * @return the property
     */
    public StyleKey getProperty()
    {
        return property;
    }

    /**
     * @return the value
     */
    public String getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return property + " - " + value;
    }

}
