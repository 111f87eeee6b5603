/*
 * Converts a CSS text-combine-upright declaration into YJ properties, but only for text in
 * VERTICAL_RL writing mode. getStyledProperties first checks that it was given that property with
 * a non-blank value. It also checks that the mapping context, its layout settings and the style
 * context are present. It then takes the element's writing mode, or the document-wide one from the
 * layout settings when the element has none. For VERTICAL_RL with a value of all or horizontal, it
 * emits text_combine=all followed by writing_mode=horizontal_tb; every other case yields an empty
 * list.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleMapping;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * Transformer for HTML css properties text-combine-upright to YJ properties text_combine,writing_mode.
 */
public class TextCombineTransformer extends SpecialStyleTransformer {

    /**
     * CSS property name this transformer accepts, compared case-insensitively with the incoming
     * key.
     */
    static final String TEXT_COMBINE_UPRIGHT = "text-combine-upright";
    /**
     * YJ property names, resolved through PropertyKey.getPropertyKey when the output is built.
     */
    static final String TEXT_COMBINE = "text_combine";
    static final String WRITING_MODE = "writing_mode";
    /**
     * Accepted as input alongside all; both produce the same two properties.
     */
    static final String HORIZONTAL = "horizontal";
    static final String HORIZONTAL_TB = "horizontal_tb";
    static final String ALL = "all";
    static final String DIGITS = "digits";

    public TextCombineTransformer(HtmlStyleInfo htmlStyleInfo,
                                  StyleMapping styleMapping,
                                  DocumentModel yjDoc,
                                  StyleContext styleContext,
                                  Set<?> pendingStyles,
                                  MappingContext mappingContext) {
        super(htmlStyleInfo, styleMapping, yjDoc, styleContext, pendingStyles, mappingContext);
    }

    /**
     * This transformer adds no HTML element styles; each call returns a new empty list.
     */
    @Override
    public List<ElementStyle> getElementStyles() throws MappingException {
        return new ArrayList<ElementStyle>();
    }

    @Override
    public List<StyledProperty> getStyledProperties() throws MappingException {
        List<StyledProperty> yjProperties = new ArrayList<StyledProperty>();

        String cssPropertyName = styleInfo.getPropertyKey();
        String cssPropertyValue = styleInfo.getPropertyValue();
        // One message shared by the three null checks below.
        String checkMappingContext = "We need style mapper context to determine writing mode";
        // Validate.isTrue throws IllegalArgumentException on a mismatch; notBlank throws
        // NullPointerException for null and IllegalArgumentException for empty or whitespace-only
        // values.
        Validate.isTrue(TEXT_COMBINE_UPRIGHT.equalsIgnoreCase(cssPropertyName), "This transformer should not be called.");
        Validate.notBlank(cssPropertyValue, "Text-combine value cannot be null.");

        Validate.notNull(context, checkMappingContext);
        Validate.notNull(context.getLayoutSettings(), checkMappingContext);
        Validate.notNull(styleContext, checkMappingContext);

        // The document-wide writing mode is the fallback; the element's own writing mode, if any,
        // takes precedence over it.
        WritingMode currentWritingMode = WritingMode
               .getWritingModeFromString(context.getLayoutSettings().getWritingMode().getWritingModeString());
        // The element's writing mode wins over the document one. For example, with a document in
        // horizontal_tb and an element in VERTICAL_RL, the result is VERTICAL_RL, so the combine
        // applies.
        WritingMode yjWritingMode = styleContext.getWritingMode() != null ? styleContext.getWritingMode()
                : currentWritingMode;

        // In vertical-rl text, combined text is set to 'all' and written horizontally.
        if (yjWritingMode == WritingMode.VERTICAL_RL) {
            // The match is case-insensitive, so ALL and Horizontal also qualify; any other value,
            // such as digits, produces no properties.
            if (cssPropertyValue.equalsIgnoreCase(ALL) || cssPropertyValue.equalsIgnoreCase(HORIZONTAL)) {
                // text_combine is added before writing_mode, so the returned list always holds
                // zero properties or exactly these two in this order.
                yjProperties.add(new StyledProperty(PropertyKey.getPropertyKey(TEXT_COMBINE),
                        valueFactory.createStringValue(ALL)));
                yjProperties.add(new StyledProperty(PropertyKey.getPropertyKey(WRITING_MODE),
                        valueFactory.createStringValue(HORIZONTAL_TB)));
            }
        }

        return yjProperties;
    }
}
