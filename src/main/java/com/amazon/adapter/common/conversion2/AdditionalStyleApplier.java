package com.amazon.adapter.common.conversion2;

import java.util.List;

import org.w3c.dom.Node;

import com.amazon.adapter.render.StyleProperty;
import com.amazon.adapter.render.StylePropertyUtils;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.book.factory.ValueFactory;
import com.amazon.error.CheckedLoggingException;

/**
 * This class extracts the custom style information from the additional style
 * properties and applies it to the container.
 * 
 */
public final class AdditionalStyleApplier
{
    private AdditionalStyleApplier()
    {
    }

    /**
     * Gets the custom style information stored in the additional styles css
     * property converts it to StyleProperty's that can be directly applied to
     * the containerMap. This is for the yjAdditionalStyles css property from
     * html to be applied anywhere in the markup.
     * 
     * @param container
     * @param containerMap
     * @param htmlNode
     * @throws CheckedLoggingException
     */
    public static void applyAdditionalStyles(final Container2 container,
            final ViewSource containerMap,
            final DocumentModel documentModelForResolver, final Node htmlNode)
            throws CheckedLoggingException
    {
        // Only element nodes can carry the yjAdditionalStyles property; text and other node types
        // are left unchanged.
        if (htmlNode.getNodeType() != Node.ELEMENT_NODE)
        {
            // we are not applying styles to text nodes
            return;
        }
        List<StyleProperty> adptCssProperties =
                StylePropertyUtils.readStyleProperties(htmlNode, "yjAdditionalStyles");
        PropertyMap propValue = containerMap.getDescriptor();
        ValueFactory valueBuilder = documentModelForResolver.getValueFactory();
        // Properties are applied in the order they were read, so a later entry with the same key
        // replaces an earlier one.
        for (StyleProperty adptCssProperty : adptCssProperties)
        {
            PropertyValue2 styleValue =
                    StylePropertyUtils.toStyleValue(adptCssProperty, valueBuilder);
            applyStyleProperty(adptCssProperty.getName(), styleValue, container, propValue);
        }
    }

    private static void applyStyleProperty(String cssPropertyName, PropertyValue2 cssPropertyValue,
            final Container2 container, PropertyMap propValue)
    {
        PropertyKey propKey = PropertyKey.getPropertyKey(cssPropertyName);
        // FIT_WIDTH is written to the container's debug info instead of the descriptor, but only
        // when a container exists; with a null container it falls through to the descriptor like
        // any other property.
        if (propKey == PropertyKey.FIT_WIDTH && null != container)
        {
            applyFitWidth(cssPropertyValue, propValue, container.getDebugInfo());
        }
        else
        {
            propValue.setProperty(propKey, cssPropertyValue);
        }
    }

    /**
     * Applies the fit width properties unless a width is already set.
     * 
     * @param cssPropertyValue
     * @param propValue
     * @param propertyMap
     */
    private static void applyFitWidth(final PropertyValue2 cssPropertyValue,
            final PropertyMap propValue, final PropertyMap propertyMap)
    {
        // An explicit WIDTH already in the descriptor wins, and in that case the fit width value
        // is dropped.
        if (propValue.hasProperty(PropertyKey.WIDTH))
        {
            return;
        }
        propertyMap.setProperty(PropertyKey.FIT_WIDTH, cssPropertyValue);
    }
}
