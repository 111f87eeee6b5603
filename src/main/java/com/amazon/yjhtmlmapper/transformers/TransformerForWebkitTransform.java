/*
 * Handles a -webkit-transform declaration by either dropping it or throwing; it never produces a
 * YJ property. getStyledProperties returns an empty list when the layout settings report
 * hyphenation on and the element is not an img. In every other case it throws
 * NO_MAPPING_FOR_VALID_STYLE with the value in the message. getElementStyles adds nothing.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleMapping;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Transformer for mapping HTML -webkit-transform properties to KFX properties.
 * Outside of images the property is skipped when unsupported styles are ignored;
 * otherwise there is no mapping for it.
 */
public class TransformerForWebkitTransform extends SpecialStyleTransformer {
    public TransformerForWebkitTransform(HtmlStyleInfo htmlStyleInfo,
                                         StyleMapping styleMapping,
                                         DocumentModel yjDoc,
                                         StyleContext styleContext,
                                         Set<?> pendingStyles,
                                         MappingContext mappingContext) {
        super(htmlStyleInfo, styleMapping, yjDoc, styleContext, pendingStyles, mappingContext);
    }

    @Override
    public List<ElementStyle> getElementStyles() throws MappingException {
        return new ArrayList<ElementStyle>();
    }


    @Override
    public List<StyledProperty> getStyledProperties() throws MappingException {

        List<StyledProperty> yjProperties = new ArrayList<>();

        // Requires a non-null mapping context, layout settings and tag name. The tag comparison is
        // case-sensitive, so only lowercase img counts as an image.
        if(context.getLayoutSettings().getHyphenate() && !styleContext.getTagName().equals("img")) {
            return yjProperties;
        }


        // Reached for img elements, and for any element when hyphenation is off.
        throw new MappingException(ErrorCode.NO_MAPPING_FOR_VALID_STYLE,
                " Mapping for " + styleInfo.getPropertyValue()+ " not available");

    }
}
