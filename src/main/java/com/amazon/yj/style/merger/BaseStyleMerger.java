/*
 * Merges a style's properties into a target property map, one longhand key at a time. Each key is
 * expanded through ShorthandExpander. If the target has no value for the expanded key, the
 * incoming value is written directly, with text-indent percentages converted against the parent
 * width. Otherwise the registry picks a StyleMerger that combines the existing and incoming
 * values. Subclasses must set parentInfo and the three child flags before merging, because the em
 * rescaling and every registry lookup read them.
 */
package com.amazon.yj.style.merger;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyIterator;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;
import com.amazon.yj.style.merger.merging.StyleMerger;
import com.amazon.yj.style.merger.shorthand.ShorthandExpander;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * Parent class of all style mergers having attributes and functions required and inherited by all mergers.
 *
 */

public class BaseStyleMerger {
	/**
	 * Source of both factories below; also passed to every StyleMerger conversion call.
	 */
	protected DocumentModel document = null; //contains Properties
	protected ValueFactory propertiesManager = null; //Properties
	protected BookFactory objectFactory = null; //Style

	/**
	 * Parent's computed style; it stays null until a subclass assigns it, and scaleEmIfChanged and
	 * rescaleEm dereference it.
	 */
	protected ComputedStyle parentInfo = null;
	protected StyleMergerRegistry registry = null;
	
	/**
	 * These three flags are forwarded, in this order, as the first three flag arguments of
	 * registry.createMerger; the fourth flag is always passed as false here.
	 */
	protected boolean childIsFloatingLeft = false;
	protected boolean childIsFloatingRight = false;
	protected boolean childIsBlock = false;
	
	protected final RenderConfig mergerConfig;
	
	/**
	 * Keys whose percentage values mergePropertyValue converts against the parent width; it
	 * currently holds only TEXT_INDENT and cannot be modified after the static block.
	 */
	private static final Set<PropertyKey> indentProperties;
	
	static {
		Set<PropertyKey> _set = new HashSet<>();
		_set.add(PropertyKey.TEXT_INDENT);
		indentProperties = Collections.unmodifiableSet(_set);
	}
	
	/** Constructor, initializing the various factories.
	 * @throws CheckedLoggingException */
	public BaseStyleMerger(DocumentModel document, RenderConfig config) throws CheckedLoggingException {
		
		// Each check throws before any field is assigned, so a half-initialised merger is never
		// built.
		Validate.notNull(document, "YJDocument is NULL");
		Validate.notNull(config, "Style merger config is NULL");
		Validate.notNull(document.getValueFactory(), "IYJPropertiesManager cannot be NULL");
		Validate.notNull(document.getModelFactory(), "IYJObjectFactory cannot be NULL");

		this.document = document;

		propertiesManager = this.document.getValueFactory();
		objectFactory = this.document.getModelFactory();
		
		// Shared singleton; the first call anywhere loads the rule file that maps keys to merger
		// classes.
		registry = StyleMergerRegistry.getInstance();
		
		this.mergerConfig = config;
        }
	
	protected void mergeProperty(PropertyKey key, PropertyValue2 value, PropertyMap propertyMap, ComputedStyle computed, WritingMode writingMode) throws CheckedLoggingException {
			// One shorthand key can expand to several longhand keys, and each is merged on its own
			// against whatever the map already holds for it.
			List<PropertyKey> shorthandProps = ShorthandExpander.expandShorthand(key);

			for( PropertyKey shorthandProp: shorthandProps){
				PropertyValue2 existingValue = propertyMap.getProperty(shorthandProp);
				// A missing value means there is nothing to combine with, so the value is copied
				// in; an existing value needs a merger to resolve the conflict.
				if(null == existingValue) {
					mergePropertyValue(key, value, propertyMap, computed, shorthandProp);
				} else {
					mergeResolvedProperty(key, value, propertyMap, computed, shorthandProp, writingMode);
				}
			}
	}
	
	protected void mergeListProperty(PropertyKey key, List<PropertyValue2> list, PropertyMap propertyMap, ComputedStyle computed, WritingMode writingMode) throws CheckedLoggingException {
		List<PropertyKey> shorthandProps = ShorthandExpander.expandShorthand(key);

		for( PropertyKey shorthandProp: shorthandProps) {
			PropertyValue2 existingValue = propertyMap.getProperty(shorthandProp);
			List existingList = null;

			if(existingValue != null){
				existingList = (List)existingValue.getList();
			}

			// An absent or empty existing list is simply replaced by the incoming list.
			if(existingList == null || existingList.isEmpty()) {
				propertyMap.setProperty(shorthandProp, propertiesManager.createListValue(list));
			} else {
				// The merger is chosen from the first element of each list only, so the incoming
				// list must be non-empty.
				PropertyValue2 existing = (PropertyValue2) existingList.get(0);
				PropertyValue2 indiv = list.get(0);
				StyleMerger merger = registry.createMerger(shorthandProp, existing, indiv, childIsFloatingLeft, childIsFloatingRight, childIsBlock, false, writingMode);

				List converted = null;
				// With no merger the key is logged and the existing list is left untouched.
				if(merger == null ){
					LogUtil.log( MessageCode.YJSTYLE_MERGER_UNKNOWN_STYLE, new String[]{ shorthandProp.getName() } );
				}
				if(null != merger){
					converted = merger.convertValues(shorthandProp, existingList, list, parentInfo, computed, mergerConfig, document, writingMode);
					if(null == converted || converted.isEmpty()){
						LogUtil.log( MessageCode.YJSTYLE_MERGER_UNKNOWN_STYLE, new String[]{ shorthandProp.getName() } );
					}

					// The converted list is stored even after the empty-result log.
					propertyMap.setProperty(shorthandProp, propertiesManager.createListValue(converted));
				}
			}
		}
	}
	
	/**
	 * Function to rescale em type values of all properties present in the provided style property map (IYJProperties format) using the
	 * computed merged fontsize.
	 * @param propertyMap - IYJProperties representation of a style source
	 * @param computed - Object containing computed merged font sizes
	 */
	private void scaleEmValues(PropertyMap propertyMap, ComputedStyle computed)
	{
		if (propertyMap == null) {
			return;
		}

		// This is the child's computed size; rescaleEm divides by it and multiplies by the
		// parent's size.
		double fontSize = computed.getFontSize();
		PropertyIterator iterator = propertyMap.getEntryIterator();
		
		while(iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			
			// Font size is skipped because it defines the scale that every other em value is
			// measured against.
			if( entry.getKey() == PropertyKey.FONT_SIZE) {
				continue;
			}

			if (YjStyleUtils.isListValue((PropertyKey) entry.getKey(), propertyMap)) {
				List list = ((PropertyValue2)entry.getValue()).getList();
				List rescaled = new ArrayList<>();

				// Only the first element decides whether a list is treated as measures.
				if(((PropertyValue2)list.get(0)).getType() != ValueType.VALUE_TYPE_MEASURE) {
					continue;
				}
				
				for(PropertyValue2 value: (List<PropertyValue2>) list) {
					PropertyValue2 newVal = rescaleEm(value, fontSize);
					if (null != newVal)
						propertyMap.setProperty((PropertyKey) entry.getKey(), newVal);

					rescaled.add(newVal);
				}
				
				if (!rescaled.isEmpty())
					propertyMap.setProperty((PropertyKey) entry.getKey(), propertiesManager.createListValue(rescaled));
			} else {
				PropertyValue2 value = propertyMap.getProperty((PropertyKey) entry.getKey());

				// Non-measure values are skipped, because rescaleEm reads getMeasure without
				// checking the type.
				if(value.getType() != ValueType.VALUE_TYPE_MEASURE) {
					continue;
				}

				PropertyValue2 newVal = rescaleEm(value, fontSize);
				if (null != newVal)
					propertyMap.setProperty((PropertyKey) entry.getKey(), newVal);
			}
		}
	} // scaleEmValues
	
	/**
	 * support method for scaleEmValues
	 * Compute a new em value based on old fontSize and new fontSize
	 * @param value - original measure value having amount and unit
	 * @param prevFontSize - previous font size
	 * @return IYJValue object containing recomputed em amount value, or null if the value is not in em
	 */
	private PropertyValue2 rescaleEm(PropertyValue2 value, double prevFontSize)
	{
		MeasureValue measure = value.getMeasure();
		
		double parentFontSize = parentInfo.getFontSize();
		// Values in any other unit return null, and callers then keep the original value.
		if (measure.getUnit() != UnitType.UNIT_EM){
		    return null;
		}

		// Example: 2em with a parent size of 16 and a computed size of 20 gives 2 * 16 / 20 =
		// 1.6em.
		double newVal = measure.getAmount() * parentFontSize / prevFontSize;
		
		return propertiesManager.createDoubleValueWithUnit(newVal, UnitType.UNIT_EM);
	}
	
	protected void scaleEmIfChanged(PropertyMap propertyMap, ComputedStyle computed)
	{
		// This is an exact double comparison; equal sizes skip the whole pass, since the scale
		// factor would be 1.
		if(parentInfo.getFontSize() != computed.getFontSize())
		{
		    scaleEmValues(propertyMap, computed);
		}
	}
	
	protected void mergePropertyValue(PropertyKey key, PropertyValue2 value, PropertyMap propertyMap, ComputedStyle computed, PropertyKey expanded) {
		// special resolution to convert values in PERCENTAGES if necessary
		ComputedStyle parent = computed.getParent();

		// Without a parent there is no width to resolve against, so the value is stored unchanged.
		if (parent == null) {
		    propertyMap.setProperty(expanded, value);
		    return;
		}

		double parentWidth = parent.getWidth();
		
		if (value.getType() == ValueType.VALUE_TYPE_MEASURE) {
			double amount = value.getMeasure().getAmount();

			if (indentProperties.contains(key) && UnitType.UNIT_PERCENT == value.getMeasure().getUnit()) {
			    // Example: a parent width of 600 and an indent of 5% give 600 * 5 / 100 = 30,
			    // which is stored still tagged as UNIT_PERCENT.
			    value = propertiesManager.createDoubleValueWithUnit(parentWidth * amount / 100.0, UnitType.UNIT_PERCENT);
			}
		}

		// else output value unchanged
		propertyMap.setProperty(expanded, value);
	}
	
	protected void mergeResolvedProperty(PropertyKey key, PropertyValue2 value, PropertyMap propertyMap, ComputedStyle computed, PropertyKey expanded, WritingMode writingMode) throws CheckedLoggingException {
		PropertyValue2 existing = propertyMap.getProperty(expanded);
		// The fourth flag is fixed at false; the merger class is looked up from the expanded key,
		// both values and the child flags.
		StyleMerger merger = registry.createMerger(expanded, existing, value, childIsFloatingLeft, childIsFloatingRight, childIsBlock, false, writingMode);
		
		PropertyValue2 converted = null;
		if(null == merger) {
			LogUtil.log(false, MessageCode.YJSTYLE_MERGER_UNKNOWN_STYLE, new String[]{expanded.getName()});
		}

		if(null!=merger) {
			converted = merger.convertValue(expanded, existing, value, parentInfo, computed, mergerConfig, document, writingMode);
			if(null == converted){
				LogUtil.log(false, MessageCode.YJSTYLE_MERGER_UNKNOWN_STYLE, new String[]{ expanded.getName() } );
			}

			// The result is written even when null, after the failed conversion has been logged.
			propertyMap.setProperty(expanded, converted);
		}
	}
}
