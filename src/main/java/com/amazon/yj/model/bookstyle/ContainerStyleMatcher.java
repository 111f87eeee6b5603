package com.amazon.yj.model.bookstyle;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;

import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * A class in charge of matching a container and style. It keeps the properties and the style of a container.
 *
 */
public class ContainerStyleMatcher {

    /**
     * Taken from the container's getDebugInfo at construction and never refreshed, so later
     * changes to the container are not seen here.
     */
    private final PropertyMap properties;

    private final ViewSource style;

    /**
     * Constructor.
     *
     * @param pContainer
     *            A Container2
     */
    public ContainerStyleMatcher(Container2 pContainer) {

        // Fails fast with the Validate exception rather than a later NullPointerException on the
        // container.
        Validate.notNull(pContainer, "Input Container cannot be empty");

        style = pContainer.getStyleSheet();
        properties = pContainer.getDebugInfo();
    }

    /**
     * Gets the properties of the container.
     *
     * @return properties
     */
    public PropertyMap getProperties() {
        return properties;
    }

    public ViewSource getStyle() {
        return style;
    }

    /**
     * Checks if the container or style contains any property in the list
     *
     * @param pMatcher
     *            the matcher to check, may be null
     * @param pProperties
     *            the properties to look for
     * @return true if any property is in either the container or style
     */
    public static boolean hasAnyProperty(ContainerStyleMatcher pMatcher, List<PropertyKey> pProperties) {
        // A null matcher counts as having none of the properties, so callers can pass an absent
        // matcher directly.
        if (pMatcher == null) {
            return false;
        }

        // Container properties are checked before the style; either source may be null and is then
        // skipped.
        if (pMatcher.getProperties() != null) {
            for (PropertyKey key : pMatcher.getProperties().getKeys()) {
                if (pProperties.contains(key)) {
                    return true;
                }
            }
        }

        if (pMatcher.getStyle() != null) {
            // Only the style's own descriptor is searched here.
            for (PropertyKey key : pMatcher.getStyle().getDescriptor().getKeys()) {
                if (pProperties.contains(key)) {
                    return true;
                }
            }
        }

        return false;
    }

}
