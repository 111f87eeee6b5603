package com.amazon.document.model.anchor;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;

/**
 * An anchor pointing into a container, optionally at an offset within a text chunk.
 */
public interface ContainerAnchor extends Anchor
{
    /**
     * Sets an anchor to refer to an inline container
     *
     * @param aContainer the inline container referred to by this anchor
     */
    void setContainer(Container2 aContainer);

    /**
     * Sets an anchor to refer to a text chunk
     *
     * @param aContainer the text chunk container referred to by this anchor
     * @param anOffset   the offset within the text chunk for this anchor
     */
    void setContainerAt(TextHolder aContainer, int anOffset);

    /**
     * Reset container for anchor, and set the offset to zero
     *
     * @param aContainer the container referred by this anchor
     */
    void resetContainer(Container2 aContainer);

    Container2 getContainer();

    int getOffset();
}
