/*
 * Wraps a named property map as a style resource; getType tags it as ResourceType.STYLE, and
 * getDescriptor hands back the same map that was given to the constructor.
 */
package com.amazon.document.model.style;

import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.model.NamedItemBase;
import com.amazon.document.model.enums.ResourceType;
import com.amazon.document.model.value.PropertyMap;

import annotation.NonNull;

public final class Style extends NamedItemBase implements ViewSource
{
    private final PropertyMap properties;

    public Style(String aName,
                 final @NonNull PropertyMap aProperties)
    {
        super(aName);
        // A null map is rejected here, so getDescriptor never returns null.
        if (aProperties == null) throw new NullPointerException("aProperties is marked non-null but is null");
        properties = aProperties;
    }

    @Override
    public PropertyMap getDescriptor()
    {
        return properties;
    }

    @Override
    public ResourceType getType()
    {
        return ResourceType.STYLE;
    }
}
