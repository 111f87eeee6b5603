/*
 * Splits a comma-separated page bleed value and adds a -100 user margin percentage property for
 * each named side, or for all four sides with "all". It returns no HTML element styles.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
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
import java.util.List;
import java.util.Set;

/**
 * Converts a comma separated page bleed value into user margin percentages.
 * 
 * Accepts 5 keywords handling 5 different cases
 * 1. left   -> generate a left margin as -100
 * 2. right  -> generate a right margin as -100
 * 3. top    -> generate a top margin as -100
 * 4. bottom -> generate a bottom margin as -100
 * 5. all    -> generate margins on all sides as -100
 */
public class PageBleedTransformer extends SpecialStyleTransformer {

	public PageBleedTransformer(HtmlStyleInfo styleInfo,
			StyleMapping styleMapping, DocumentModel documentModel, StyleContext styleContext, Set set, MappingContext context) {
		super(styleInfo, styleMapping, documentModel, styleContext, set, context);
	}

	@Override
	public List<ElementStyle> getElementStyles() throws MappingException {
		return new ArrayList<>();
	}

	@Override
	public List<StyledProperty> getStyledProperties() throws MappingException {
		String  pageBledPropertyValue = styleInfo.getPropertyValue().trim();
		// Tokens are not deduplicated, so "left, all" yields two USER_MARGIN_LEFT_PERCENTAGE
		// entries.
		String [] pageBleeds = pageBledPropertyValue.split(",");
		List<StyledProperty> styledProperties = new ArrayList<>();
		for (String pageBleed : pageBleeds) {
			// Trimming and lowercasing each token lets " Top" match "top".
			pageBleed = pageBleed.trim().toLowerCase();
			switch (pageBleed) {
				case "left":
				    addMargin("left", PropertyKey.USER_MARGIN_LEFT_PERCENTAGE, styledProperties);
				    break;
				case "right":
				    addMargin("right", PropertyKey.USER_MARGIN_RIGHT_PERCENTAGE, styledProperties);
					break;
				case "top":
                    addMargin("top", PropertyKey.USER_MARGIN_TOP_PERCENTAGE, styledProperties);
					break;
				case "bottom":
                    addMargin("bottom", PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE, styledProperties);
					break;
				case "all":
                    addMargin("left", PropertyKey.USER_MARGIN_LEFT_PERCENTAGE, styledProperties);
                    addMargin("right", PropertyKey.USER_MARGIN_RIGHT_PERCENTAGE, styledProperties);
                    addMargin("top", PropertyKey.USER_MARGIN_TOP_PERCENTAGE, styledProperties);
                    addMargin("bottom", PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE, styledProperties);
					break;
				default:
					// Any unknown token aborts the whole value, even after earlier tokens
					// succeeded. An empty value also lands here, because splitting "" gives one
					// empty token.
					throw new MappingException(ErrorCode.UNSUPPORTED_PROPERTY_VALUE, "Unsupported Supported Value : " + pageBleed);
			}
		}
		return styledProperties;
	}

	/**
	 * Adds one plain double of -100, with no unit, under the given key.
	 */
	private void addMargin(String side, PropertyKey propertyKey, List<StyledProperty> styledProperties) {
		PropertyValue2 marginValue = valueFactory.createDoubleValue(-100.0);
		styledProperties.add(new StyledProperty(propertyKey, marginValue));
	}
}
