package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yjhtmlmapper.color.CssColors;
import com.amazon.yjhtmlmapper.color.StyleConstants;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapping;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Default handling
 *
 */
public class DefaultStyleTransformer extends StyleTransformer {

    private static final Logger logger = Logger.getLogger(DefaultStyleTransformer.class);

    /**
     * Constructor
     *
     * @param htmlStyles
     * @param mapping
     * @param documentModel
     * @param context
     */
    public DefaultStyleTransformer(HtmlStyleInfo htmlStyles, StyleMapping mapping,
            DocumentModel documentModel, StyleContext context) {
        super(htmlStyles, mapping, documentModel, context);
    }

    /**
     * Converts input value to expected format. Works for values which do not need special handling for conversion.
     * E.g. color to hex color
     *
     * @return List<ElementStyle>
     */
    @Override
    public List<ElementStyle> getElementStyles() throws MappingException {
        List<ElementStyle> styleList = new ArrayList<ElementStyle>();
        // Styles with a special mapping class must go to their own transformer, so reaching this
        // one is an internal error.
        if (styleMapping.hasSpecialMappingClass()){
        	logger.info("We have special mapping:"+styleMapping.getSpecialMappingClass().getSimpleName()+", but flow came to Deafult transformer. Hence failing");
        	throw new MappingException(ErrorCode.INTERNAL_TOOL_ERROR, "Flow is in Defalut transformer, when special mapping is avialable");
        }
        //Perform value conversion if it is needed for specific styles.
        convertValue(false);

        ElementStyle elementStyle = styleInfo.toStyleMapping();
        styleList.add(elementStyle);
        return styleList;
    }

    /**
     * Converts input value to expected format. Works for values which do not need special handling for conversion.
     *
     * @return List<StyledProperty>
     */
    @Override
    public List<StyledProperty> getStyledProperties() throws MappingException {
        List<StyledProperty> properties = new ArrayList<StyledProperty>();

        if (styleMapping.hasSpecialMappingClass()){
        	logger.info("We have special mapping:"+styleMapping.getSpecialMappingClass().getSimpleName()+", but flow came to Deafult transformer. Hence failing");
        	throw new MappingException(ErrorCode.INTERNAL_TOOL_ERROR, "Flow is in Defalut transformer, when special mapping is avialable");
        }
        
        //Perform value conversion if it is needed for specific styles.
        if (convertValue(true)) {
            StyledProperty property = styleMapping.toProperty(documentModel);
            if (property != null) {
                properties.add(property);
            }
        }
        return properties;
    }

    /**
     * Perform value conversion between the style info and the style mapping when the target side has no value yet.
     *
     * @param populateToProperties true to fill the style mapping from the style info, false for the reverse
     * @return false if a color value could not be converted
     * @throws MappingException
     */
    private boolean convertValue(boolean populateToProperties) throws MappingException {
        // a target that already holds a value needs no conversion
        if (populateToProperties) {
            // Conversion runs only when the target side is empty. A mapping with a non-null first
            // value, or a style info that already has a value, is used unchanged.
            List<String> values = styleMapping.getValues();
            if (values != null && !values.isEmpty() && values.get(0) != null) {
                return true;
            }
        } else if (styleInfo.getPropertyValue() != null) {
            return true;
        }

        String unit = styleMapping.getUnit();
        // Colors go to properties as ARGB hex text, and back as decimal parsed into a long and
        // then turned into hex, for example 255 becomes "ff".
        if (StyleConstants.LengthUnit.color_unit.getString().equals(unit)) {
            if (populateToProperties) {
                String hexStr = CssColors.toArgbHexString(styleInfo.getPropertyValue(), ",");
                // A color that cannot be converted returns false, so the caller emits no property
                // instead of failing.
                if(hexStr == null || hexStr.isEmpty()){
                	return false;
                }
                styleMapping.addValue(hexStr);
            } else {
                Long hexLongValue = Long.parseLong(styleMapping.getValues().get(0));
                String hexStr = CssColors.toHexString(Long.toHexString(hexLongValue), false);
                styleInfo.setPropertyValue(hexStr);
           }
        } else if (StyleConstants.LengthUnit.special_unit.getString().equals(unit) ||
                StyleConstants.LengthUnit.special_unit.getString().equals(styleInfo.getPropertyUnit())) {
            // Special-unit values are copied as is.
            if (populateToProperties) {
                styleMapping.addValue(styleInfo.getPropertyValue());
            } else {
                styleInfo.setPropertyValue(styleMapping.getValues().get(0));
            }
        } else if(unit != null && "measure".equals(styleMapping.getValueType())) {
            // The factor multiplies the value going to properties and divides it on the way back.
            // With a factor of 2, "3" becomes "6.0" and "6" comes back as "3.0".
            if (styleMapping.getConversionFactor() != null) {
                try {
                    Double factor = Double.valueOf(styleMapping.getConversionFactor());
                    if (populateToProperties){
                        Double converted = Double.valueOf(styleInfo.getPropertyValue()) * factor;
                        styleMapping.addValue(Double.toString(converted));
                    } else {
                        Double converted = Double.valueOf(styleMapping.getValues().get(0)) / factor;
                        styleInfo.setPropertyValue(Double.toString(converted));
                    }
                } catch (NumberFormatException ex) {
                    // A non-numeric value or factor is reported as an invalid property value.
                    throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE, "Could not convert value to Double");
                }
            } else {
                if (populateToProperties) {
                    styleMapping.addValue(styleInfo.getPropertyValue());
                } else {
                    styleInfo.setPropertyValue(styleMapping.getValues().get(0));
                }
            }
        }
        return true;
    }
}
