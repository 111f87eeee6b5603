package com.amazon.yj.style.merger;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;

import java.util.List;

/**
 * Merges a list of style properties into a property map, computing relative values
 * against the font-size found among those properties.
 *
 */

public class FontSizeStyleMerger extends BaseStyleMerger {
	
	public FontSizeStyleMerger(DocumentModel document) throws CheckedLoggingException {
		super(document, new RenderConfig());
	}
	
        public FontSizeStyleMerger(DocumentModel document, RenderConfig config) throws CheckedLoggingException {
                super(document, config);
        }
	
	/**
	 * Iterates over every provided style property and merges it into the provided property map,
	 * using the font-size among them.
	 * @throws CheckedLoggingException 
 	 */
	public void mergeWithFontSize(PropertyMap propertyMap, List<StyledProperty> styledProperties, ComputedStyle parentComputedStyle) throws CheckedLoggingException{
		// The registry field is refreshed from the shared singleton before merging.
		registry = StyleMergerRegistry.getInstance();
		PropertyValue2 fontSizeValue = null;
		// lineHeightValue is never filled in here, so ComputedStyle always receives null for it.
		PropertyValue2 lineHeightValue = null;
		
		// fetch the font size value from the provided properties
		for(StyledProperty styledProperty : styledProperties) {
			if (styledProperty.getKey() == PropertyKey.FONT_SIZE) {
				// Only the first FONT_SIZE entry is used; if none is present fontSizeValue stays
				// null and ComputedStyle gets no explicit size.
				fontSizeValue = styledProperty.getValues().get(0);
				break;
			}
		}

		// build object to keep track of fontSize values
		parentInfo = parentComputedStyle;
		ComputedStyle computed = new ComputedStyle(fontSizeValue, lineHeightValue, null, parentComputedStyle, document.getCurrentProperties());
		
		for (StyledProperty styledProperty: styledProperties){
			List values = styledProperty.getValues();
			
			// A property with exactly one value is merged as a scalar; anything else, including an
			// empty list, goes down the list path.
			if(values.size() == 1) {
				// The document's own writing mode is used, not a per-call one.
				mergeProperty(styledProperty.getKey(), (PropertyValue2) values.get(0), propertyMap, computed, document.getDirectionWritingMode());
			} else{
				mergeListProperty(styledProperty.getKey(), values, propertyMap, computed, document.getDirectionWritingMode());
			}
		}
	}
	
}
