/*
 * Points at a place inside the document as a container plus an offset. The offset is zero unless
 * it is given together with a text-holding container. The type is ANCHOR and the link kind is
 * INTERNAL_POSITION. Equality and hashing use only the container and the offset, so two anchors
 * with different names can be equal.
 */
package com.amazon.document.model.anchor;

import com.amazon.book.model.NamedItemBase;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.LinkType;
import com.amazon.document.model.enums.ResourceType;

import lombok.NonNull;

public final class InternalAnchor extends NamedItemBase implements ContainerAnchor
{
    private Container2 container;
    private int offset;

    /**
     * Anchors at a character offset inside text; the offset is stored as given, without a range
     * check.
     */
    public InternalAnchor(final String aName, @NonNull final TextHolder aContainer, final int anOffset)
    {
        super(aName);
        container = aContainer;
        offset = anOffset;
    }

    /**
     * Creates a link to a container. The container may be text, images or any other container.
     *
     * @param aName      the name or id of this anchor
     * @param aContainer the container this anchor refers to
     */
    public InternalAnchor(final String aName, @NonNull final Container2 aContainer)
    {
        super(aName);
        container = aContainer;
        offset = 0;
    }

    @Override
    public int getOffset()
    {
        return offset;
    }

    @Override
    public ResourceType getType()
    {
        return ResourceType.ANCHOR;
    }

    @Override
    public LinkType getPosition()
    {
        return LinkType.INTERNAL_POSITION;
    }

    /**
     * Keeps the current offset, unlike resetContainer, which also sets it to zero.
     */
    @Override
    public void setContainer(@NonNull final Container2 aContainer)
    {
        container = aContainer;
    }

    @Override
    public void setContainerAt(@NonNull final TextHolder aContainer, final int anOffset)
    {
        container = aContainer;
        offset = anOffset;
    }

    @Override
    public void resetContainer(@NonNull final Container2 aContainer)
    {
        container = aContainer;
        offset = 0;
    }

    @Override
    public Container2 getContainer()
    {
        return container;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        // Any object that is not an InternalAnchor is unequal, whatever its container or offset.
        if (!(InternalAnchor.class.isAssignableFrom(obj.getClass())))
        {
            return false;
        }

        final InternalAnchor other = (InternalAnchor) obj;

        if (this.container == null ? other.getContainer() != null : !this.container.equals(other.getContainer()))
        {
            return false;
        }

        if (this.offset != other.getOffset())
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int hash = 0;
        hash += (container != null ? container.hashCode() : 0);
        // Summing keeps the hash consistent with equals. For example, a container hashing to 10
        // with offset 3 gives 13.
        hash += offset;
        return hash;
    }

}
