/*
 * Property value holding a list of other property values; getList returns the constructor's list
 * itself, so a change made through either reference is seen through both.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.ValueType;

import annotation.NonNull;

import java.util.List;

public final class ListPropertyValue extends AbstractPropertyValue implements PropertyValue2
{
    private final List<PropertyValue2> values;

    public ListPropertyValue(final @NonNull List<PropertyValue2> aPropertyValueList)
    {
        if (aPropertyValueList == null)
            throw new NullPointerException("aPropertyValueList is marked non-null but is null");
        values = aPropertyValueList;
    }

    @Override
    public List<PropertyValue2> getList()
    {
        return values;
    }

    @Override
    public ValueType getType()
    {
        return ValueType.VALUE_TYPE_LIST;
    }

    @Override
    public String toString()
    {
        // Uses the list's own format, so two string values print as [string:a, string:b].
        return values.toString();
    }
}
