package com.amazon.yjhtmlmapper.transformers;

import com.amazon.kcf.yj.IYJDocument;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.yj.layout.util.WritingModeUtils;
import com.amazon.yjhtmlmapper.context.StyleMapperContext;
import com.amazon.yjhtmlmapper.exceptions.StyleMapperException;
import com.amazon.yjhtmlmapper.impl.ElementFeatures;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.impl.KFXStyleInfo;
import com.amazon.yjhtmlmapper.interfaces.HTMLElement;
import com.amazon.yjhtmlmapper.interfaces.StyleProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * Transformer for HTML css properties text-combine-upright to YJ properties text_combine,writing_mode.
 */
public class TextCombineTransformer extends SpecialStyleTransformer {

    static final String TEXT_COMBINE_UPRIGHT = "text-combine-upright";
    static final String TEXT_COMBINE = "text_combine";
    static final String WRITING_MODE = "writing_mode";
    static final String HORIZONTAL = "horizontal";
    static final String HORIZONTAL_TB = "horizontal_tb";
    static final String ALL = "all";
    static final String DIGITS = "digits";

    public TextCombineTransformer(HtmlStyleInfo htmlStyleInfo,
                                  KFXStyleInfo styleMapping,
                                  IYJDocument yjDoc,
                                  ElementFeatures styleContext,
                                  Set<?> pendingStyles,
                                  StyleMapperContext mappingContext) {
        super(htmlStyleInfo, styleMapping, yjDoc, styleContext, pendingStyles, mappingContext);
    }

    @Override
    public List<HTMLElement> getHTMLElements() throws StyleMapperException {
        // This transformer contributes no HTML elements; it only maps to YJ properties.
        return new ArrayList<HTMLElement>();
    }

    @Override
    public List<StyleProperty> getYJProperties() throws StyleMapperException {
        List<StyleProperty> yjProperties = new ArrayList<StyleProperty>();

        // Only text-combine-upright is handled; any other property name fails the validation
        // below, and a blank value is rejected before the writing mode is looked up.
        String cssPropertyName = currentProperty.getName();
        String cssPropertyValue = currentProperty.getValue();
        String checkMappingContext = "We need style mapper context to determine writing mode";
        Validate.isTrue(TEXT_COMBINE_UPRIGHT.equalsIgnoreCase(cssPropertyName), "This transformer should not be called.");
        Validate.notBlank(cssPropertyValue, "Text-combine value cannot be null.");

        Validate.notNull(mappingContext, checkMappingContext);
        Validate.notNull(mappingContext.getDocumentContext(), checkMappingContext);
        Validate.notNull(mappingContext.getElementContext(), checkMappingContext);

        // The document-wide writing mode is the fallback; resolveWritingMode lets the element's
        // own writing mode, if any, take precedence over it.
        WritingMode currentWritingMode = WritingMode
               .getWritingModeFromString(mappingContext.getDocumentContext().getDocumentSettings().getWritingModeString());
        WritingMode yjWritingMode = WritingModeUtils.resolveWritingMode(mappingContext.getElementContext().getWritingMode(),
                currentWritingMode);

        // In vertical-rl text, combined text is set to 'all' and written horizontally.
        if (yjWritingMode == WritingMode.VERTICAL_RL) {
            // Only "all" and "horizontal" produce output, compared case-insensitively; "digits"
            // and any other value yield an empty list, as does every value outside vertical-rl.
            if (cssPropertyValue.equalsIgnoreCase(ALL) || cssPropertyValue.equalsIgnoreCase(HORIZONTAL)) {
                // Both properties are emitted together, so combined text is marked as such and
                // laid out horizontal_tb within the vertical line.
                yjProperties.add(new StyleProperty(PropertyKey.getPropertyKey(TEXT_COMBINE),
                        valueFactory.create(ALL)));
                yjProperties.add(new StyleProperty(PropertyKey.getPropertyKey(WRITING_MODE),
                        valueFactory.create(HORIZONTAL_TB)));
            }
        }

        return yjProperties;
    }
}
