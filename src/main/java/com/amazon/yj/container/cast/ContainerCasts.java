/*
 * Checked downcasts from Container2 to concrete container classes. Each method rejects null, then
 * compares getContainerType() with the expected ElementType2, so a mismatch fails with a message
 * naming the actual type before the cast is tried.
 */
package com.amazon.yj.container.cast;

import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.document.model.enums.ElementType2;

import org.apache.commons.lang3.Validate;

public class ContainerCasts
{
    public static ScrollableContainer asText(Container2 container)
    {
        // Validate.notNull throws NullPointerException for a null container, and Validate.isTrue
        // throws IllegalArgumentException for a wrong type. Every method here uses the same two
        // guards.
        Validate.notNull(container, "Base Container Cannot be null.");
        Validate.isTrue(ElementType2.TEXT.equals(container.getContainerType()), "Container type should be text and not " + container
                .getContainerType());
        // The cast can still throw ClassCastException if the type tag is TEXT but the object is
        // not a ScrollableContainer.
        return (ScrollableContainer) container;
    }

    public static LayoutContainer asBox(Container2 container)
    {
        Validate.notNull(container, "Base Container Cannot be null.");
        // Two types pass this check: BOX and ZOOM_TARGET containers both come back as
        // LayoutContainer.
        Validate.isTrue(ElementType2.BOX.equals(container.getContainerType()) || ElementType2.ZOOM_TARGET
                .equals(container.getContainerType()), "Container type should be box and not " + container.getContainerType());
        return (LayoutContainer) container;
    }

    public static ImageContainer asImage(Container2 container)
    {
        Validate.notNull(container, "Base Container Cannot be null.");
        Validate.isTrue(ElementType2.IMAGE.equals(container.getContainerType()), "Container type should be image and not " + container
                .getContainerType());
        return (ImageContainer) container;
    }

    public static MarkerContainer asHorizontalRule(Container2 container)
    {
        Validate.notNull(container, "Base Container Cannot be null.");
        Validate.isTrue(ElementType2.HR.equals(container.getContainerType()), "Container type should be horizontal_rule and not " + container
                .getContainerType());
        return (MarkerContainer) container;
    }

    public static ButtonContainer asList(Container2 container)
    {
        Validate.notNull(container, "Base Container Cannot be null.");
        // Only LIST passes; LIST_ITEM containers have to go through asListItem instead.
        Validate.isTrue(ElementType2.LIST.equals(container.getContainerType()), "Container type should be list and not " + container
                .getContainerType());
        return (ButtonContainer) container;
    }

    public static TextGroupContainer asListItem(Container2 container)
    {
        Validate.notNull(container, "Base Container Cannot be null.");
        Validate.isTrue(ElementType2.LIST_ITEM.equals(container.getContainerType()), "Container type should be list_item and not " + container
                .getContainerType());
        return (TextGroupContainer) container;
    }
}
