package com.amazon.yj.style.merger;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyIterator;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.style.merger.key.ChildInfo;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;
import com.amazon.yj.style.merger.shorthand.MergerConstants;
import com.amazon.yj.style.merger.shorthand.ShorthandExpander;
import com.amazon.yj.style.merger.shorthand.StyleMerger;
import com.amazon.yj.style.merger.shorthand.StylePropertySets;
import com.amazon.yj.style.merger.strategies.PropertyConverter;
import com.amazon.yj.style.merger.strategies.StyleConverterFactory;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

/**
 * Merging the parent style into child node.
 *
 */

public class ParentStyleMerger extends BaseStyleMerger {
	private PropertyMap parentProperties = null;
	private ViewSource parentStyle = null;
	private StyleCacheManager styleFactory = null;
	
	public ParentStyleMerger(DocumentModel document) throws CheckedLoggingException {
		super(document, new RenderConfig());
	}
	
        public ParentStyleMerger(DocumentModel document, RenderConfig config) throws CheckedLoggingException {
                super(document, config);
        }

	/**
	 * Merges the parent style into the style of each child in the provided list,
	 * property by property.
 	 */
	
	public List<ViewSource> mergeStyles(ViewSource parentStyle, List<ChildInfo> children, ComputedStyle parentComputedStyle, StyleCacheManager styleFactory, WritingMode writingMode) throws CheckedLoggingException {
		
		// The cache manager is kept on the instance for this call only; every merged style
		// produced below is routed through it before being returned.
		this.styleFactory = styleFactory;
		
		//Set information on other objects
		this.parentStyle = parentStyle;
		parentProperties = null;
		if(this.parentStyle != null)
		{
			// parentProperties is only assigned when a parent style exists, so a null parent
			// leaves it null for this call.
			parentProperties = this.parentStyle.getDescriptor();
		}
		this.parentInfo = parentComputedStyle;
		
		// The layout-property check runs even when there is no parent style; the log itself
		// dereferences parentStyle, so it relies on hasLayoutProperty not reporting true for a
		// missing map.
		if(StylePropertySets.hasLayoutProperty(parentProperties, document) && children.size() != 1) {	
			// A layout property on the parent is only expected to carry over to exactly one child,
			// so any other child count is logged but merging still proceeds.
			LogUtil.log(MessageCode.YJSTYLE_MERGER_PARENT_STYLE_WIH_NON_INHER_PROP, new String[]{ this.parentStyle.getName() } );
		}
		
		if(parentStyle != null && parentStyle.getDescriptor().hasProperty(PropertyKey.BACKGROUND_IMAGE)){
			// Background images on the parent are logged and not blocked; the property still goes
			// through the normal filtering below.
			LogUtil.log(MessageCode.YJSTYLE_MERGER_PARENT_WITH_BACKGROUND_STYLE, new String[]{ this.parentStyle.getName() } );
		}
		
		//merge the parent style into styles in provided children list
		return mergeChildren(children, writingMode);
	}

	/**
	 * Merger function that loops over all child nodes and merge parentStyle into one at a time.
	 * 
	 * @param children
	 * @return list of merged styles, one for each child node
	 * @throws CheckedLoggingException
	 */
	private List<ViewSource> mergeChildren(List<ChildInfo> children, WritingMode writingMode) throws CheckedLoggingException {
		// Output order matches the input children list, one merged style per child, so callers can
		// pair results by index.
		List merged = new ArrayList();
		
		for (ChildInfo child : children) {
			merged.add(mergeChild(child, writingMode));
		}
		
		return merged;
	}

	/**
	 * Merger function that process one child node to iterate and merge the style.
	 * @param childInfo - Simple pojo having information specific to the child node.
	 * @return merged style
	 * @throws CheckedLoggingException 
	 */
	private ViewSource mergeChild(ChildInfo childInfo, WritingMode writingMode) throws CheckedLoggingException {
		//initiates child container info variables
		childIsFloatingLeft = childInfo.isRoot();
		// These three flags are read later by registry.createMerger as its first three boolean
		// arguments, so they must be set before any property is merged for this child.
		childIsFloatingRight = childInfo.isContainsText();
		childIsBlock = childInfo.isAllowed();
		
		//Creates child input properties from the style item object 
		ViewSource childStyle = childInfo.getOwnerStyle();
		
		//If there is no parent style present, return the child style unchanged
		if(parentStyle == null){
			// With no parent style the child style is returned as is, possibly null, and it skips
			// the style cache.
			return childStyle;
		}
		
		// The merged style is created fresh under a combined name, so neither the parent nor the
		// child descriptor is modified.
		String mergedName = StyleMerger.mergeParagraphStyle(parentStyle, childStyle);
	        
	        ViewSource mergedStyle = objectFactory.createStyle(mergedName);
		PropertyMap mergedProperties = mergedStyle.getDescriptor();

		PropertyMap childProperties = null;
		if (childStyle != null) {
			childProperties = childStyle.getDescriptor();
		}
		
		// compute the merged font size, to facilitate the conversion of children property values
		ComputedStyle computed = new ComputedStyle(childStyle, parentInfo, document.getCurrentProperties());
		
		// Parent properties go in first; the child pass that follows finds them already present
		// and resolves each conflict through a registered merger instead of overwriting blindly.
		mergeChildProperties(parentProperties, mergedProperties, childInfo, writingMode);
		mergeProperties(childProperties, mergedProperties, computed, writingMode);
		
		// Identical merged styles are collapsed by the cache manager, so the returned object may
		// be shared with other children.
		return styleFactory.getCachedStyle(mergedStyle);		
	}


	/**
	 * Merges all child properties to merged descriptor based on type of property and merger class.
	 * 
	 * @param propertyMap - IYJProperties format containing properties of the style source with key and type
	 * @param mergedProperties - IYJProperties to store the merged properties of the both parten and child node style
	 * @param computed - computed style object
	 */
	private void mergeProperties(PropertyMap propertyMap, PropertyMap mergedProperties, ComputedStyle computed, WritingMode writingMode) throws CheckedLoggingException {
		if (propertyMap == null) {
			return;
		}

		PropertyIterator iterator = propertyMap.getEntryIterator();

		// change any 'em' values in the child, to compensate for a new parent font-size
		scaleEmIfChanged(mergedProperties, computed);
		
		// merge each property
		while(iterator.hasNext()) {
		    Map.Entry entry = (Map.Entry) iterator.next();
		    
		    // List-valued properties are merged as whole lists; everything else is treated as a
		    // single PropertyValue2.
		    if(YjStyleUtils.isListValue((PropertyKey) entry.getKey(), propertyMap)){
		    	List list = ((PropertyValue2)entry.getValue()).getList();
		    	mergeListProperty((PropertyKey) entry.getKey(), list, mergedProperties, computed, writingMode );
		    } else{
		    	PropertyValue2 value = (PropertyValue2) entry.getValue();
		    	mergeProperty((PropertyKey) entry.getKey(), value, mergedProperties, computed, writingMode );
		    }
		}
	}
	
	/**
	 * Merges all parent properties applicable to the child into the merged descriptor.
	 * 
	 * @param propertyMap - IYJProperties format containing properties of the style source with key and type
	 * @param mergedProperties - IYJProperties to store the merged properties of the both parten and child node style
	 * @param childInfo - child information simple pojo having child related information used for merging.
	 */
	private void mergeChildProperties(PropertyMap propertyMap, PropertyMap mergedProperties, ChildInfo childInfo, WritingMode writingMode) throws CheckedLoggingException {
		if (propertyMap == null) {
			return;
		}
		
		for(PropertyKey key: propertyMap.getKeys()){
			StyledProperty property;
			// Colour properties are never pushed from a parent onto an HR child.
			if(childInfo.getChildType() != null && childInfo.getChildType() == ElementType2.HR && MergerConstants.COLOR_PROPERTY_LIST.contains(key)){
				continue;
			}
			
			// A shorthand key is expanded so each longhand is validated, filtered and merged on
			// its own.
			List<PropertyKey> shorthandProps = ShorthandExpander.expandShorthand(key);
			
			for (PropertyKey shorthandProp : shorthandProps) {
				validateMargin(shorthandProp, childInfo);

				property = filterProperty(new StyledProperty(shorthandProp, propertyMap), childInfo, writingMode);

				if(null == property) {
					continue;
				}

				if(YjStyleUtils.isListValue(shorthandProp, propertyMap)) {
					StyleMerger.mergeStyleList(property.getKey(), mergedProperties, property.getValues(), parentInfo, registry, mergerConfig, document, writingMode);
				} else {
					// For a non-list property only the first value of the filtered property is
					// used.
					PropertyValue2 value = property.getValues().get(0);
					StyleMerger.mergeStyleValue(property.getKey(), mergedProperties, value, parentInfo, registry, mergerConfig, document, writingMode);
				}
			}		
		}//for loop	
	}

	/**
	 * Logs a warning for horizontal margin properties when the child is floating.
	 * @throws CheckedLoggingException 
	 */
	private void validateMargin(PropertyKey key, ChildInfo childInfo) throws CheckedLoggingException {
		if(!PropertyKey.MARGIN_LEFT.equals(key) && !PropertyKey.MARGIN_RIGHT.equals(key)) {
			return;
		}
		
		// The margin warning is driven by isInherited, not by the floating flags set in
		// mergeChild.
		if (childInfo.isInherited()){
			LogUtil.log(MessageCode.YJSTYLE_MERGER_PARENT_HAS_HMARGIN_WITH_FLOATING_CHILD, new String[0]);
		}
		
	}

	/**
	 * Check if the provided property is applicable for the provided child container and if applicable, return its converted version.
	 * @param styledProperty - property item having property key and its values.
	 * @param childInfo - child information simple pojo having child related information used for merging.
	 * @return the applicable, possibly converted, property else null.
	 */
	private StyledProperty filterProperty(StyledProperty styledProperty, ChildInfo childInfo, WritingMode writingMode){
		Validate.notNull(styledProperty, "Input yjProperty cannot be null");
		Validate.notNull(childInfo, "Input child container info cannot be null");
		
		//validate the applicability of property key for child
		PropertyKey key = styledProperty.getKey();
				
		// Applicability uses the same three ChildInfo flags that mergeChild stores, in the same
		// order, plus the writing mode.
		if(!StylePropertySets.isApplicable(key, childInfo.isRoot(), childInfo.isContainsText(), childInfo.isAllowed(), writingMode)) {
				return null;
		}
		
		//Create a convertor if present, else return the property unchanged
		PropertyConverter converter = StyleConverterFactory.create(key, propertiesManager, childInfo);
		if(null == converter) {
			return styledProperty;
		} else {
			// A converter may return null, which the caller treats the same as an inapplicable
			// property.
			return converter.convert(styledProperty, childInfo, writingMode);
		}
			
	}
}
