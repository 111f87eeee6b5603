package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Transforms Writing Mode css properties
 */
public class WritingModeTransformer extends SpecialStyleTransformer {

    /**
     * Maps CSS writing-mode keywords, including the legacy short forms, to model writing modes.
     * "lr" and "rl" both map to HORIZONTAL_TB, and "tb" maps to VERTICAL_LR, which getStyledProperties()
     * rejects.
     */
    private static final Map<String, WritingMode> writingModesByName = Collections.unmodifiableMap(
            new HashMap<String, WritingMode>() {
                {
                    put("horizontal-tb", WritingMode.HORIZONTAL_TB);
                    put("vertical-lr", WritingMode.VERTICAL_LR);
                    put("vertical-rl", WritingMode.VERTICAL_RL);
                    put("lr", WritingMode.HORIZONTAL_TB);
                    put("lr-tb", WritingMode.HORIZONTAL_TB);
                    put("rl", WritingMode.HORIZONTAL_TB);
                    put("tb", WritingMode.VERTICAL_LR);
                    put("tb-rl", WritingMode.VERTICAL_RL);
                }
            }
    );

    private static final Logger logger = Logger.getLogger(WritingModeTransformer.class);

    /**
     * Construct a new WritingModeTransformer.
     *  @param info input item being transformed
     * @param mapping configured mapping
     * @param document model descriptor
     * @param styleContext constraints for transformation
     * @param allMappings all style mappings that were generated up to now, in this phase
     * @param mappingContext Mapping context
     */
    public WritingModeTransformer(
            HtmlStyleInfo info,
            StyleMapping mapping,
            DocumentModel document,
            StyleContext styleContext,
            Set allMappings,
            MappingContext mappingContext) {
        super(info, mapping, document, styleContext, allMappings, mappingContext);
    }

    /**
     * This transformer contributes no element styles during mapping; all of its output comes from
     * getStyledProperties().
     */
    @Override
    public List<ElementStyle> getElementStyles() throws MappingException {
        return new ArrayList<ElementStyle>();
    }

    /**
     * Transforms writing mode style(translated as point/style2 mapping) to a
     * corresponding property
     */
    @Override
    public List<StyledProperty> getStyledProperties() throws MappingException {
        // The lookup is case-sensitive, so an unknown or differently cased value yields null.
        final WritingMode writingMode = writingModesByName.get(styleInfo.getPropertyValue());
        // Fixed-layout books drop the property before validation, so even unsupported values
        // produce no error there.
        if(context.getLayoutSettings().getPreserveMargins()){
            //ignore the writing mode for FLBooks
            logger.info("Ignoring the css property:" + styleInfo.getPropertyKey() + " " +
                    "and value " + styleInfo.getPropertyValue() + " for FLBook:");
            return Collections.emptyList();
        }

        // VERTICAL_LR is rejected alongside unknown values, so "vertical-lr" and "tb" throw even
        // though they are in the map.
        if (writingMode == null || writingMode == WritingMode.VERTICAL_LR) {
            throw new MappingException(ErrorCode.NO_MAPPING_FOR_VALID_STYLE,
                    "writing mode: " + styleInfo.getPropertyValue() +
                    "is currently not supported");
        }

        // A value equal to the book-wide writing mode adds nothing and does not mark the book as
        // overridden.
        if (writingMode == context.getLayoutSettings().getWritingMode()) {
            return Collections.emptyList();
        }

        // Set only when the element's mode differs from the book's mode, before the property is
        // built.
        context.getLayoutSettings().setWritingModesDiffer(true);

        final List<StyledProperty> properties = new ArrayList<StyledProperty>();

        {
            final PropertyValue2 property = documentModel.getValueFactory().createStringValue(
                    writingMode.getWritingModeString());
            final StyledProperty styledProperty = new StyledProperty(PropertyKey.WRITING_MODE,
                    property);
            if (styledProperty != null) {
                properties.add(styledProperty);
            }
        }

        return properties;
    }

}
