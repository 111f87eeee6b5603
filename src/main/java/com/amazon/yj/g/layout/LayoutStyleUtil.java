package com.amazon.yj.g.layout;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.yj.container.util.ContainerUtils;

/**
 * Utilities for layout rules.
 *
 */
public final class LayoutStyleUtil
{
    /**
     * Blocks instantiation
     */
    private LayoutStyleUtil()
    {
    }

    /**
     * Checks whether the specified container has a local writing mode property.
     * @param container the container to check
     * @return true if has writing mode property; false otherwise
     */
    public static boolean hasWritingMode(Container2 container)
    {
        // Only properties set on the container itself count; inherited writing modes are not seen.
        return ContainerUtils.findLocalProperty(container, PropertyKey.WRITING_MODE) != null;
    }
    
    /**
     * Checks whether the container sets text-combine itself. Inherited values are ignored, as in
     * hasWritingMode.
     */
    public static boolean hasTextCombine(Container2 container)
    {
        return ContainerUtils.findLocalProperty(container, PropertyKey.TEXT_COMBINE) != null;
    }
}
