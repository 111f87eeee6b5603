/*
 * Parses a max-crop-percentage value of one, two or four whitespace-separated numbers into one
 * composite MAX_CROP_PERCENTAGE property with top, right, bottom and left percentages. It produces
 * no HTML element styles. Values are checked for sign and for the sum of each opposite pair before
 * any property is built.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.color.CssValues;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class MaxCropPercentageTransformer extends SpecialStyleTransformer{

    public MaxCropPercentageTransformer(HtmlStyleInfo styleInfo,
        StyleMapping styleMapping, DocumentModel documentModel, StyleContext styleContext, Set set, MappingContext context) {
        super(styleInfo, styleMapping, documentModel, styleContext, set, context);
    }

    @Override
    public List<ElementStyle> getElementStyles() throws MappingException {
        return new ArrayList<>();
    }

    @Override
    public List<StyledProperty> getStyledProperties() throws MappingException {
        // Assume the format is : max-crop-percentage: 13% 38% 7% 21%
        String value = styleInfo.getPropertyValue().trim();
        // Trimming first and then splitting on whitespace runs means extra spaces between values
        // do not create empty entries.
        String[] slicesStr = value.split("\\s+");
        double topMaxSlice = 0.0;
        double rightMaxSlice = 0.0;
        double bottomMaxSlice = 0.0;
        double leftMaxSlice = 0.0;
        
        // The count of values picks the expansion. One value fills all four sides. Two values give
        // top and bottom from the first and right and left from the second, so "10 20" gives top
        // 10, bottom 10, right 20, left 20. Four values are read in top, right, bottom, left
        // order. Three values or more than four reach the default branch and throw.
        switch (slicesStr.length) {
        case 1:
        	topMaxSlice = rightMaxSlice = bottomMaxSlice = leftMaxSlice = CssValues.parseDouble(slicesStr[0]);
        	break;
        case 2:
        	topMaxSlice = bottomMaxSlice = CssValues.parseDouble(slicesStr[0]);
        	rightMaxSlice = leftMaxSlice = CssValues.parseDouble(slicesStr[1]);
        	break;
        case 4:
            topMaxSlice = CssValues.parseDouble(slicesStr[0]);
            rightMaxSlice = CssValues.parseDouble(slicesStr[1]);
            bottomMaxSlice = CssValues.parseDouble(slicesStr[2]);
            leftMaxSlice = CssValues.parseDouble(slicesStr[3]);
            break;
        default:
        	throw new MappingException(ErrorCode.UNSUPPORTED_PROPERTY_VALUE,
                "Max crop percentage is in unknown format : " + value);
        }
        // Each side must be zero or more.
        if (topMaxSlice < 0 || rightMaxSlice < 0 || leftMaxSlice < 0 || bottomMaxSlice < 0) {
            throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE,
                "Max crop percentage value cannot be negative : " + value);
        }
        // Each opposite pair may total at most 100. For example, "60 50" gives top plus bottom of
        // 120 and throws, while "40 30" gives 80 and 60 and passes.
        if (((topMaxSlice+bottomMaxSlice) > 100.0) || ((leftMaxSlice+rightMaxSlice) > 100.0)) {
            throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE,
                "Max crop percentage value cannot exceed 100 in each of horizantal or vertical slice: " + value);
        }

        // Starts from an empty value and fills its composite map with the four sides as
        // percent-unit doubles.
        PropertyValue2 cropMaxValue = valueFactory.createEmptyValue();
        PropertyValue2 top = valueFactory.createDoubleValueWithUnit(topMaxSlice, UnitType.UNIT_PERCENT);
        PropertyValue2 bottom = valueFactory.createDoubleValueWithUnit(bottomMaxSlice, UnitType.UNIT_PERCENT);
        PropertyValue2 left = valueFactory.createDoubleValueWithUnit(leftMaxSlice, UnitType.UNIT_PERCENT);
        PropertyValue2 right = valueFactory.createDoubleValueWithUnit(rightMaxSlice, UnitType.UNIT_PERCENT);
        
        cropMaxValue.getComposite().put(PropertyKey.LEFT, left);
        cropMaxValue.getComposite().put(PropertyKey.RIGHT, right);
        cropMaxValue.getComposite().put(PropertyKey.BOTTOM, bottom);
        cropMaxValue.getComposite().put(PropertyKey.TOP, top);
        StyledProperty cropMax = new StyledProperty(PropertyKey.MAX_CROP_PERCENTAGE, cropMaxValue);
        // Always returns exactly one property, in a fixed-size list.
        return Arrays.asList(cropMax);
    }
}
