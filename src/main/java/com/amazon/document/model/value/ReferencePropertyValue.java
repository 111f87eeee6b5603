/*
 * Property value pointing at another content item. The reference is required at construction,
 * never replaced, and read back through getReference, while every other typed getter still throws
 * from the base class.
 */
package com.amazon.document.model.value;

import com.amazon.book.model.ContentItem;
import com.amazon.document.model.enums.ValueType;

import annotation.NonNull;

public final class ReferencePropertyValue extends AbstractPropertyValue implements PropertyValue2
{
    private final ContentItem reference;

    public ReferencePropertyValue(final @NonNull ContentItem aReferredObject)
    {
        if (aReferredObject == null)
            throw new NullPointerException("aReferredObject is marked non-null but is null");
        reference = aReferredObject;
    }

    @Override
    public ContentItem getReference()
    {
        return reference;
    }

    @Override
    public ValueType getType()
    {
        return ValueType.VALUE_TYPE_REFERENCE;
    }

}
