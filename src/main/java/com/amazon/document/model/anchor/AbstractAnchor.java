/*
 * Base for named anchors that fixes the resource type to ANCHOR and leaves getPosition to each
 * subclass, which says what kind of link it is.
 */
package com.amazon.document.model.anchor;

import com.amazon.book.model.NamedItemBase;
import com.amazon.document.model.enums.ResourceType;

public abstract class AbstractAnchor extends NamedItemBase implements Anchor
{
    public AbstractAnchor(String name)
    {
        super(name);
    }

    @Override
    public ResourceType getType()
    {
        return ResourceType.ANCHOR;
    }
}
