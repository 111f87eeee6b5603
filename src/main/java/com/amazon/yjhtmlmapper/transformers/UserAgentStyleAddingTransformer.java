/*
 * Writes fixed user-agent style values as YJ properties, driven entirely by the StyleMapping's
 * comma-separated lists. getStyledProperties splits the mapping name into property names and turns
 * each logical name into the physical property for the element's writing mode and direction. It
 * lines each property up by index with a value, a value type, a unit and an optional conversion
 * factor, then builds one typed value per property. Values come from the mapping; when it has
 * none, the CSS value is repeated once for each property, and a single unit is repeated the same
 * way.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleMapping;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.color.CssColors;
import com.amazon.yjhtmlmapper.color.StyleConstants.LengthUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Adds user agent style values as KFX properties.
 * The mapping specifies a KFX property and value list.
 * The value types and unit types are also specified in the mapping.
 * If the mapping has values, then those values are set to the KFX properties.
 * If the mapping has no value, then the original css property value is used for every property.
 * Multiple properties can be specified as key list (eg: left,right,top,bottom)
 * Multiple values can be specified as value list (eg: 10,10,10,10)
 * Multiple valueTypes can be specified as value list (eg: measure,measure,measure,measure)
 * Multiple Units can be specified as value list (eg: em,em,em,em)
 * A single unit is used for every property.
 * Logical properties are resolved to physical ones from the writing mode and direction.
 */

public class UserAgentStyleAddingTransformer extends SpecialStyleTransformer {
    public UserAgentStyleAddingTransformer(HtmlStyleInfo htmlStyleInfo,
                                           StyleMapping styleMapping,
                                           DocumentModel yjDoc,
                                           StyleContext styleContext,
                                           Set<?> pendingStyles,
                                           MappingContext mappingContext){
        super(htmlStyleInfo, styleMapping, yjDoc, styleContext, pendingStyles, mappingContext);
    }

    @Override
    public List<ElementStyle> getElementStyles() throws MappingException {
        // not expecting this to happen
        System.out.println("Not Excepting this to happen");
        return new ArrayList<ElementStyle>();
    }

    @Override
    public List<StyledProperty> getStyledProperties() throws MappingException
    {
        List<StyledProperty> yjProperties = new ArrayList<>() ;
        // For example, a mapping name of margin_left,margin_right yields two properties, handled
        // by position in every list below.
        String [] yjPropertyList = styleMapping.getName().split(",");
        List<String> yjPhysicalPropertyList = new ArrayList<String>();
        // The element's writing mode and text direction, used only to resolve logical names.
        WritingMode writingMode = styleContext.getWritingMode();
        Direction direction = Direction.getDirectionFromString(styleContext.getTextDirection());


        for ( String property : yjPropertyList) {
            // Each name is read as if written for horizontal_tb left-to-right. A null result means
            // it has no logical counterpart and is kept unchanged; otherwise the logical property
            // is mapped back to a physical one for the element's actual mode and direction.
            LogicalProperty logicalProperty = LogicalPropertyMapper.toLogicalProperty(PropertyKey.getPropertyKey(property), WritingMode.HORIZONTAL_TB , Direction.LEFT_TO_RIGHT);
            if (logicalProperty == null) {
                yjPhysicalPropertyList.add(property);
            } else {
                yjPhysicalPropertyList.add(LogicalPropertyMapper.toPhysicalProperty(logicalProperty, writingMode, direction).getName());
            }
        }
        String cssPropertyValue = null;
        List<String> yjPropertyValueList = styleMapping.getValues();
        // Only the first entry is read, so the whole comma list must sit in it, for example
        // 10,10,10,10.
        if (yjPropertyValueList != null && !yjPropertyValueList.isEmpty()){
            cssPropertyValue = yjPropertyValueList.get(0);
        }
        // With no mapped value, the CSS value is repeated per property; for example, three
        // properties and a value of 2 give 2,2,2.
        if (cssPropertyValue == null){
            String currentValue = styleInfo.getPropertyValue();
            cssPropertyValue = currentValue;
            for(int i = 1; i < yjPhysicalPropertyList.size() ; i++ ){
                cssPropertyValue = cssPropertyValue.concat("," + currentValue);
            }
        }

        String [] yjPropertyValues = cssPropertyValue.split(",");

        String [] yjValueTypes = null;
        // Value types are indexed per property below, so the list needs one entry for every
        // property.
        if (styleMapping.getValueType() != null) {
            yjValueTypes = styleMapping.getValueType().split(",");
        }

        String [] yjPropertyUnits = null;
        String unitValue = styleMapping.getUnit();
        if (unitValue != null) {
            String units = unitValue;
            // A single unit is expanded, so em with four properties becomes em,em,em,em. A list
            // that already contains commas is used as given and must have an entry per property.
            if (!unitValue.contains(",")) {
                for(int i = 1; i < yjPhysicalPropertyList.size() ; i++ ){
                    units = units.concat("," + unitValue);
                }
            }
            yjPropertyUnits = units.split(",");
        }

        String [] conversionFactors = null;
        // Factors are optional and default to 1 for each property.
        if (styleMapping.getConversionFactor() != null) {
            conversionFactors = styleMapping.getConversionFactor().split(",");
        }


        for(int i = 0; i < yjPhysicalPropertyList.size(); i++){
            PropertyKey propertyKey = PropertyKey.getPropertyKey(yjPhysicalPropertyList.get(i));
            Double conversionFactor = 1d;

            // Double.valueOf throws NumberFormatException for a non-numeric factor.
            if (conversionFactors != null && conversionFactors[i] != null){
                conversionFactor = Double.valueOf(conversionFactors[i]);
            }

            PropertyValue2 yjValue = null;
            // Types are matched by substring and checked in this order; the first match decides.
            // For example, value 10, factor 0.5 and unit em give a measure of 5 em.
            if (yjValueTypes[i].contains("measure"))
            {
                // When valueFactory is null, the value stays null.
                if (valueFactory != null)
                    yjValue = valueFactory.createMeasure(conversionFactor * Double.parseDouble(yjPropertyValues[i]),
                                                                     UnitType.getPropertyUnit(yjPropertyUnits[i]));
            }
            else if (yjValueTypes[i].contains("int"))
            {
                // With the colour unit, the value is parsed as a CSS colour into an ARGB hex
                // string and read in base 16. A null or empty result leaves the value null.
                if(yjPropertyUnits[i].equals(LengthUnit.color_unit.getString())){
                    String resultString = CssColors.toArgbHexString(yjPropertyValues[i], ",") ;
                    if (resultString!= null && !resultString.isEmpty())
                        yjValue = valueFactory.createLongValue(Long.parseLong(resultString,16));
                }else{
                    // The factor is applied, then the cast truncates toward zero: 3 with factor
                    // 0.5 gives 1.
                    long value = (long)(conversionFactor * Long.parseLong(yjPropertyValues[i]));
                    yjValue = valueFactory.createLongValue(value);
                }
            }
            else if (yjValueTypes[i].contains("decimal"))
            {
                yjValue = valueFactory.createDoubleValue(conversionFactor * Double.valueOf(yjPropertyValues[i]));
            }
            else if (yjValueTypes[i].contains("string"))
            {
                yjValue = valueFactory.createStringValue(yjPropertyValues[i]);
            }
            else if (yjValueTypes[i].contains("bool"))
            {
                // Boolean.parseBoolean treats anything other than a case-insensitive true as
                // false.
                yjValue = valueFactory.createBooleanValue(Boolean.parseBoolean(yjPropertyValues[i]));
            }

            // A property is added even when its value is still null, which happens for an
            // unmatched type or the cases noted above.
            yjProperties.add(new StyledProperty(propertyKey, yjValue));
        }

        return yjProperties;
    }

}
