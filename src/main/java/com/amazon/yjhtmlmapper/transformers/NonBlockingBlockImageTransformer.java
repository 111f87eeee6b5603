/*
 * Handles a float:snap-block declaration. The declaration is passed through unchanged as an HTML
 * element style for any element. It is mapped to a document-model property only for img elements
 * or elements with an empty tag name.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * Transformer for handling non-blocking block images.
 */
public class NonBlockingBlockImageTransformer extends SpecialStyleTransformer {
    private static final String IMG_TAG = "img";
    private static final String FLOAT_PROPERTY = "float";
    private static final String SNAP_BLOCK_VALUE = "snap-block";

    public NonBlockingBlockImageTransformer(HtmlStyleInfo styleInfo, StyleMapping styleMapping, DocumentModel documentModel, StyleContext styleContext, Set set, MappingContext context) {
        super(styleInfo, styleMapping, documentModel, styleContext, set, context);
    }

    @Override
    public List<ElementStyle> getElementStyles() throws MappingException {
        List<ElementStyle> elementStyles = new ArrayList<>();
        // The element style is added whatever the tag is; only the property side below is limited
        // by tag.
        elementStyles.add(styleInfo.toStyleMapping());
        return elementStyles;
    }


    @Override
    public List<StyledProperty> getStyledProperties() throws MappingException {
        List<StyledProperty> styledProperties = new ArrayList<>();

        String cssPropertyKey = styleInfo.getPropertyKey().trim();
        String cssPropertyValue = styleInfo.getPropertyValue().trim();
        // Both checks compare trimmed text case-insensitively and throw IllegalArgumentException
        // on mismatch, so this transformer accepts float:snap-block and nothing else.
        Validate.isTrue(FLOAT_PROPERTY.equalsIgnoreCase(cssPropertyKey),
                "CSS Property is not a float");
        Validate.isTrue(SNAP_BLOCK_VALUE.equalsIgnoreCase(cssPropertyValue),
                "Non-blocking block image can have only float:snap-block");

        // only applies to img elements or elements without a tag name
        if (!styleContext.getTagName().isEmpty() && !styleContext.getTagName().equalsIgnoreCase(IMG_TAG)) {
            return new ArrayList<>();
        }

        // The mapping may give no property, and in that case the returned list is empty.
        StyledProperty styledProperty = styleMapping.toProperty(documentModel);
        if (styledProperty != null) {
            styledProperties.add(styledProperty);
        }
        return styledProperties;
    }
}
