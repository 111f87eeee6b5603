/*
 * String property value with a forced flag; the flag affects only isForced and the prefix that
 * toString prints.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.ValueType;

import annotation.NonNull;

public final class StringPropertyValue extends AbstractPropertyValue
{
    private final String value;
    private final boolean forced;

    public StringPropertyValue(final @NonNull String aValue)
    {
        // Delegates first with forced set to false, and the null check that follows then rejects a
        // null value; the two-argument constructor makes no such check.
        this(aValue, false);

        if (aValue == null)
            throw new NullPointerException("aValue is marked non-null but is null");
    }

    public StringPropertyValue(String aValue, boolean aForced)
    {
        value = aValue;
        forced = aForced;
    }

    public boolean isForced()
    {
        return forced;
    }

    @Override
    public String getString()
    {
        return value;
    }

    @Override
    public ValueType getType()
    {
        return ValueType.VALUE_TYPE_STRING;
    }

    @Override
    public String toString()
    {
        // A forced value x prints as forced_string:x, and an unforced one prints as string:x.
        if (forced)
        {
            return "forced_string:" + value;
        }
        return "string:" + value;
    }

}
