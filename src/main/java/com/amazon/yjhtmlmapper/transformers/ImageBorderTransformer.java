/*
 * Builds image border properties from a mapping that packs several targets into comma-separated
 * strings. It splits the names, the first value, the value types and the units on commas, and
 * matches the pieces by position. For each name, a missing value falls back to the HTML value
 * truncated to an integer, and a missing unit falls back to the HTML unit. getElementStyles has no
 * reverse mapping and returns an empty list.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.PropertyValue2;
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

import org.apache.log4j.Logger;

/**
 * Required for handling Image border styles.
 *
 */
public class ImageBorderTransformer  extends SpecialStyleTransformer {
    private static final Logger logger = Logger.getLogger(ImageBorderTransformer.class);

    /**
     * Constructor
     *
     * @param styleInfo
     * @param styleMapping
     * @param documentModel
     * @param styleContext
     * @param styleSet
     * @param mappingContext
     */
    public ImageBorderTransformer(HtmlStyleInfo styleInfo, StyleMapping styleMapping,
            DocumentModel documentModel, StyleContext styleContext, Set styleSet, MappingContext mappingContext) {
        super(styleInfo, styleMapping, documentModel, styleContext, styleSet, mappingContext);
    }

    /**
     * Logs and returns an empty list.
     */
    @Override
	public List<ElementStyle> getElementStyles() throws MappingException {
		logger.info("Not Excepting this to happen");
		return new ArrayList<ElementStyle>();
	}
	
        /**
         * Example: the HTML value is "2.7" with unit "px", there are two names, the values are
         * "0", the types are "measure,measure" and the unit is null. The first name gets a measure
         * of 0 px. The second name gets 2 px, because it has no value entry and no unit entry.
         */
        @Override
    public List<StyledProperty> getStyledProperties() throws MappingException {
        List<StyledProperty> properties = new ArrayList<StyledProperty>();

        String[] nameArray = styleMapping.getName().split(",");
        String[] valueArray = null;

        List<String> values = styleMapping.getValues();
        if (values != null && !values.isEmpty()) {
            // Only the first mapping value string is split; any further values are not read.
            valueArray = values.get(0).split(",");
        }
        String[] valTypeArray = null;

        String valType = styleMapping.getValueType();
        if (valType != null)
            valTypeArray = valType.split(",");

        String[] unitArray = null;

        String unit = styleMapping.getUnit();
        if (unit != null && !unit.isEmpty())
            unitArray = unit.split(",");

        for (int i = 0; i < nameArray.length; i++) {

            PropertyKey key = PropertyKey.getPropertyKey(nameArray[i]);
            PropertyValue2 value = null;

            String valueStr = null;
            if (valueArray != null && valueArray.length > i) {
                valueStr = valueArray[i];
            } else {
                // intValue truncates toward zero, so "2.7" becomes "2". A non-numeric HTML value
                // throws NumberFormatException.
                valueStr = String.valueOf(Double.valueOf(styleInfo.getPropertyValue()).intValue());
            }

            String unitStr = null;
            if (unitArray != null && unitArray.length > i) {
                unitStr = unitArray[i];
            } else {
                unitStr = styleInfo.getPropertyUnit();
            }

            // Types are matched by substring and are indexed by the same position as the names, so
            // each name needs a type entry at its position.
            if (valTypeArray[i].contains("measure")) {
                value = valueFactory.createMeasure(Double.valueOf(valueStr), UnitType.getPropertyUnit(unitStr));
            } else if (valTypeArray[i].contains("string")) {
                value = valueFactory.createStringValue(valueStr);
            }

            properties.add(new StyledProperty(key, value));
        }


        return properties;
    }


}
