package com.amazon.yjhtmlmapper.transformers;

import com.amazon.kcf.yj.IYJDocument;
import com.amazon.yjhtmlmapper.context.StyleMapperContext;
import com.amazon.yjhtmlmapper.exceptions.ErrorCode;
import com.amazon.yjhtmlmapper.exceptions.StyleMapperException;
import com.amazon.yjhtmlmapper.impl.ElementFeatures;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.impl.KFXStyleInfo;
import com.amazon.yjhtmlmapper.interfaces.HTMLElement;
import com.amazon.yjhtmlmapper.interfaces.StyleProperty;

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
                                         KFXStyleInfo styleMapping,
                                         IYJDocument yjDoc,
                                         ElementFeatures styleContext,
                                         Set<?> pendingStyles,
                                         StyleMapperContext mappingContext) {
        super(htmlStyleInfo, styleMapping, yjDoc, styleContext, pendingStyles, mappingContext);
    }

    @Override
    public List<HTMLElement> getHTMLElements() throws StyleMapperException {
        // No HTML elements are produced for this property.
        return new ArrayList<HTMLElement>();
    }


    @Override
    public List<StyleProperty> getYJProperties() throws StyleMapperException {

        List<StyleProperty> yjProperties = new ArrayList<>();

        // Outside img, with unsupported styles ignored, the property is dropped without error.
        if(htmlStyleInfo.shouldIgnoreUnsupportedStyles() && !htmlStyleInfo.getTagName().equals("img")) {
            return yjProperties;
        }


        // Every other case has no mapping, so img elements, and any element when unsupported
        // styles are not ignored, always throw here.
        throw new StyleMapperException(ErrorCode.NO_MAPPING_FOR_VALID_STYLE,
                " Mapping for " + currentProperty.getValue()+ " not available");

    }
}
