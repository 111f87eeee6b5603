/*
 * Handles only line-height with the value normal and turns it into a LINE_HEIGHT property; any
 * other key or value throws. Inside an rt element the value is the string "auto". Elsewhere it is
 * an em measure taken from TextDefaults for the language in the document metadata. There is no CSS
 * direction, so getElementStyles returns an empty list.
 */
package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.TextDefaults;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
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

public class LineHeightTransformer extends SpecialStyleTransformer {

	public LineHeightTransformer(HtmlStyleInfo htmlStyleInfo, StyleMapping styleMapping, DocumentModel documentModel, StyleContext styleContext, Set styleSet, MappingContext mappingContext) {
		super(htmlStyleInfo, styleMapping, documentModel, styleContext, styleSet, mappingContext);
	}

	@Override
	public List<ElementStyle> getElementStyles() {
		return new ArrayList<ElementStyle>();
	}

	@Override
	public List<StyledProperty> getStyledProperties() throws MappingException {
		ArrayList<StyledProperty> properties = new ArrayList<StyledProperty>();
		
		// Key and value are both compared case-insensitively, so "NORMAL" is accepted.
		if(styleInfo.getPropertyKey().equalsIgnoreCase("line-height") && styleInfo.getPropertyValue().equalsIgnoreCase("normal")){
            PropertyValue2 pv;
            // A null styleContext skips the rt test and uses the language default. The tag
            // comparison is case-sensitive.
            if(styleContext != null && styleContext.getTagName().equals("rt")){
                pv = valueFactory.createStringValue("auto");
            }else{
                PropertyValue2 lang = documentModel.getMetadata().getProperty(PropertyKey.LANGUAGE);
                // When the metadata has no LANGUAGE property, an empty tag is passed to
                // lineHeightFor.
                String langTag = lang == null ? "" : lang.getString();
                pv = valueFactory.createMeasure(TextDefaults.lineHeightFor(langTag), UnitType.UNIT_EM);
            }
			StyledProperty lineHeightProperty = new StyledProperty(PropertyKey.LINE_HEIGHT, pv);
			properties.add(lineHeightProperty);
			return properties;
		}
		
		throw new MappingException(ErrorCode.INVALID_PROPERTY_VALUE, "Line-height should only be using the transformer if it is normal value");
	}

}
