/*
 * Handles the radius of a single border corner. getElementStyles copies the first mapping value
 * into styleInfo and lets styleInfo build the CSS style. getStyledProperties chooses the document
 * key from the corner named by the CSS property key. It then splits the value into two
 * space-separated parts. When the parts are equal it emits one measure; otherwise it emits a
 * two-item list of measures.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.color.CssValues;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class BorderRadiusTransformer extends SpecialStyleTransformer {
	
	
	/**
	 * These names are compared exactly and case-sensitively against the CSS property key to pick
	 * the corner.
	 */
	public static final String TOP_LEFT_RADIUS_CSS = "border-top-left-radius";
	public static final String TOP_RIGHT_RADIUS_CSS = "border-top-right-radius";
	public static final String BOTTOM_LEFT_RADIUS_CSS = "border-bottom-left-radius";
	public static final String BOTTOM_RIGHT_RADIUS_CSS = "border-bottom-right-radius";
	public static final String BORDER_RADIUS_TOP_LEFT_KEY = "border_radius_top_left";
	public static final String BORDER_RADIUS_TOP_RIGHT_KEY = "border_radius_top_right";
	public static final String BORDER_RADIUS_BOTTOM_LEFT_KEY = "border_radius_bottom_left";
	public static final String BORDER_RADIUS_BOTTOM_RIGHT_KEY = "border_radius_bottom_right";
	
	
    /**
     * Constructor
     * 
     * @param htmlStyles
     * @param mapping
     * @param documentModel
     * @param context
     * @param styleSet
     * @param mappingContext
     */
	

    public BorderRadiusTransformer(HtmlStyleInfo htmlStyles, StyleMapping mapping,
            DocumentModel documentModel, StyleContext context,Set styleSet, MappingContext mappingContext) {
        super(htmlStyles, mapping, documentModel, context,styleSet, mappingContext);
    }

    /**
     * Overwrites styleInfo's value with values.get(0) before calling toStyleMapping, so styleInfo
     * is changed as a side effect.
     */
    @Override
	public List<ElementStyle> getElementStyles() throws MappingException {
		List<ElementStyle> styleList = new ArrayList<ElementStyle>();
		styleInfo.setPropertyValue(styleMapping.getValues().get(0));
		ElementStyle elementStyle = styleInfo.toStyleMapping();
		styleList.add(elementStyle);
		return styleList;
	}
	
    @Override
    public List<StyledProperty> getStyledProperties() throws MappingException {
        // Checked before splitting, so a blank value fails here rather than in the two-part check.
        if (StringUtils.isBlank(styleInfo.getPropertyValue())) {
            throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE, "Border radius value is blank");
        }

        List<StyledProperty> properties = new ArrayList<StyledProperty>();
        PropertyKey key = null;
        if(styleInfo.getPropertyKey().equals(TOP_LEFT_RADIUS_CSS))
        	key = PropertyKey.BORDER_RADIUS_TOP_LEFT;
        else if(styleInfo.getPropertyKey().equals(TOP_RIGHT_RADIUS_CSS))
        	key = PropertyKey.BORDER_RADIUS_TOP_RIGHT;
        else if(styleInfo.getPropertyKey().equals(BOTTOM_LEFT_RADIUS_CSS))
        	key = PropertyKey.BORDER_RADIUS_BOTTOM_LEFT;
        else if(styleInfo.getPropertyKey().equals(BOTTOM_RIGHT_RADIUS_CSS))
        	key = PropertyKey.BORDER_RADIUS_BOTTOM_RIGHT;
        
        // The first part carries its own unit, for example "10px", which convertValue splits into
        // number and unit. The second part is a bare number whose unit comes from getPropertyUnit.
        // A value with one part or with three parts throws NO_MAPPING_FOR_VALID_STYLE.
        String borderRadiusVal = styleInfo.getPropertyValue();
        //make sure we have 2 values - one for horizontal and one for vertical
        String []borderRadiusValArr = borderRadiusVal.split(" ");
        if(borderRadiusValArr.length == 2){
        	Pair<String, String> pair = HtmlStyleInfo.convertValue(null, borderRadiusValArr[0]);
        	String measureValue = pair.getFirst();
        	UnitType measureUnit = CssValues.parseUnit(pair.getSecond());
        	PropertyValue2 pv = null;
        	// The parts count as equal when the first part matches the second number with the
        	// property unit appended. With unit "px", "10px 10" compares "10px" with "10px" and
        	// yields a single measure of 10. "10px 5" with unit "em" yields a list of 10 in the
        	// first unit followed by 5 in em.
        	if(!borderRadiusValArr[0].equals(borderRadiusValArr[1]+styleInfo.getPropertyUnit())){
        		UnitType secondMeasureUnit = CssValues.parseUnit(styleInfo.getPropertyUnit());
        		// Double.parseDouble throws NumberFormatException, not MappingException, when a
        		// numeric part cannot be parsed.
        		PropertyValue2 pValue1 = valueFactory.createMeasure(Double.parseDouble(measureValue), measureUnit);
        		PropertyValue2 pValue2 = valueFactory.createMeasure(Double.parseDouble(borderRadiusValArr[1]), secondMeasureUnit);
        		List<PropertyValue2> pValueList = new ArrayList<PropertyValue2>();
        		// The first part is stored at index 0 and the second at index 1.
        		pValueList.add(0, pValue1);
        		pValueList.add(1, pValue2);
        		pv = valueFactory.createListValue(pValueList);
        	}else{
        		 pv = valueFactory.createMeasure(Double.parseDouble(measureValue), measureUnit);
        	}
        	properties.add(new StyledProperty(key, pv));
        }else{
        	 throw new MappingException(ErrorCode.NO_MAPPING_FOR_VALID_STYLE, "Do not have two values for border radius:"+styleInfo.getPropertyValue()+styleInfo.getPropertyUnit());
        }
        return properties;
    }
    
}
