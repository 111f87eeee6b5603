package com.amazon.yj.optimiser;

import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.PropertySet;

/**
 * Provides a utility function for checking restrictions against the properties of a
 * view source.
 *
 */
public class StyleRestrictionChecker {

    /**
     * All properties added here will be used to check against the view source
     * properties to determine if the view source contains any restricted property.
     */
    private static PropertySet PROPERTIES = new PropertySet(); 
    
    static {
    	// Each logical property is matched against a physical key using the locked writing mode
    	// and host direction. For example, inline-start can map to left or right depending on
    	// direction.
    	PROPERTIES.addLogicalProperty(LogicalProperty.MARGIN_INLINE_START);
    	PROPERTIES.addLogicalProperty(LogicalProperty.MARGIN_INLINE_END);
    	PROPERTIES.addLogicalProperty(LogicalProperty.PADDING_INLINE_START);
    	PROPERTIES.addLogicalProperty(LogicalProperty.PADDING_INLINE_END);
    	PROPERTIES.addLogicalProperty(LogicalProperty.PADDING_BLOCK_START);
    	PROPERTIES.addLogicalProperty(LogicalProperty.PADDING_BLOCK_END);
    	// SIZING_BOUNDS, OUTLINE_STYLE and the bidi keys are added as plain keys, so they match
    	// regardless of direction.
    	PROPERTIES.addKey(PropertyKey.SIZING_BOUNDS);
    	PROPERTIES.addLogicalProperty(LogicalProperty.BORDER_STYLE_INLINE_START);
    	PROPERTIES.addLogicalProperty(LogicalProperty.BORDER_STYLE_INLINE_END);
    	PROPERTIES.addLogicalProperty(LogicalProperty.BORDER_STYLE_BLOCK_START);
    	PROPERTIES.addLogicalProperty(LogicalProperty.BORDER_STYLE_BLOCK_END);
    	PROPERTIES.addKey(PropertyKey.OUTLINE_STYLE);
    	PROPERTIES.addKey(PropertyKey.BIDI_UNICODE);
    	PROPERTIES.addKey(PropertyKey.BIDI_DIRECTION);
    }

    /**
     * Checks to see if the view source contains properties that are restricted.
     * 
     * @param viewSource view source provides the properties
     * @param locked writing mode
     * @param hostWritingMode host writing mode
     * 
     * @return true if viewSource has property in restricted set; false otherwise
     */
	public static boolean hasRestrictedProperty(
			final ViewSource viewSource, 
			final WritingMode locked, 
			final Direction hostWritingMode) {
		
        // A missing source or descriptor counts as having no restricted property.
        if (viewSource == null) {
            return false;
        }
        
        PropertyMap descriptor = viewSource.getDescriptor();
        if (descriptor == null) {
        	return false;
        }
        
        // This returns on the first matching key, so the order of keys does not affect the result.
        for (PropertyKey key : descriptor.getKeys()) {
        	if (PROPERTIES.containsProperty(key, locked, hostWritingMode)) {
        		return true;
        	}
        }
        
        return false;
	}
}
