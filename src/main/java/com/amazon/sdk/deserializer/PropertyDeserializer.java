/*
 * Converts KFX property values and property lists into the SDK's PropertyValue2 model.
 * deserializeValue maps the library value type to an SDK value type and builds the matching value.
 * It recurses into lists and composite structs and calls StyleDeserializer for style references.
 * deserializeProperties walks a property list, skips structural keys, turns image references into
 * deserialized resources and stores the converted values in a PropertyMap. Conditions become a
 * null value whose attributes, cast to ExpressionCondition, collect the condition's children.
 * Library failures are rethrown as CheckedLoggingException with a property failure code.
 */
package com.amazon.sdk.deserializer;

import com.amazon.reflow.layout.condition.ExpressionCondition;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.B.document.options.PropertyLookup;
import com.amazon.book.factory.ValueFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.TreeNode;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.StyleApi;
import com.amazon.kfx.serdes.style.FloatUtils;
import com.amazon.kfx.serdes.style.StyleValueConverter;
import com.amazon.B.document.options.EnumMappings;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.content.resource.Resource;
import com.amazon.sdk.serdes.reader.deserializers.ExternalResourceDeserializer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;

public class PropertyDeserializer {

	private final DeserializationContext context;
	/**
	 * Taken from the context's document data and used to create the values built in this class.
	 */
	private final ValueFactory valueFactory;
	private static final Logger2 logger = MessageLoaderFactory.getInstance();

	public PropertyDeserializer(final DeserializationContext context) {
		this.context = context;
		this.valueFactory = this.context.getDocumentData();
	}

	/**
	 * Returns null only for a null input. Any other input yields a non-null value or throws,
	 * because a null result after the switch is turned into a property SDK failure.
	 */
	public PropertyValue2 deserializeValue(final PropertyValueApi propertyValue) throws CheckedLoggingException {
		if (propertyValue == null) {
			return null;
		}

		try {
			StyleEnums.ValueType yjType = propertyValue.getType();

			final ValueType valueType = EnumMappings.valueTypes.get(yjType);
			PropertyValue2 resultVal = null;

			// A yjType with no entry in valueTypes makes valueType null, and switching on
			// null throws NullPointerException, which is not wrapped here.
			switch (valueType) {

			case VALUE_TYPE_BOOL:
				boolean boolVal = propertyValue.getBool();
				resultVal = valueFactory.createBooleanValue(boolVal);
				break;

			// Element types and document symbols are stored as symbol ids, so they are resolved to
			// symbol names; other string values are read directly.
			case VALUE_TYPE_STRING:
				// Check, that it's not Document symbol
				if (yjType == StyleEnums.ValueType.kElemType || yjType == StyleEnums.ValueType.kDocSymbol) {
					long strVal = propertyValue.getSymbol();
					String str = context.getYjBook().getSymbolName(strVal);
					resultVal = valueFactory.createStringValue(str);
				} else {

					String str = propertyValue.getString(context.getYjBook());
					resultVal = valueFactory.createStringValue(str);
				}
				break;

			case VALUE_TYPE_INT:
				long intVal = propertyValue.getLong();
				resultVal = valueFactory.createLongValue(intVal);
				break;

			case VALUE_TYPE_DECIMAL:
				float floatVal = propertyValue.getDecimal();
				resultVal = valueFactory.createDoubleValue(FloatUtils.floatToDouble(floatVal));
				break;

			case VALUE_TYPE_CONDITION:
				resultVal = deserializeCondition(propertyValue);
				break;

			// If the symbol names a style profile, the style is deserialized and wrapped as an
			// item value; otherwise the referenced symbol's name is kept as a string.
			case VALUE_TYPE_REFERENCE:
				StyleApi styleEntity = context.getYjBook().getSymbolTable().getProfile(propertyValue.getSymbol());

				// Check whether the property value references a style entity
				if (styleEntity != null) {
					long styleId = propertyValue.getSymbol();
					ViewSource styleSource = deserializeStyleById(styleId);
					resultVal = valueFactory.createValueFromItem(styleSource);
				} else {
					long referenceVal = propertyValue.getSymbol();
					String str = context.getYjBook().getSymbolName(referenceVal);
					resultVal = valueFactory.createStringValue(str);
				}
				break;

			// Null items are skipped, so a list of [a, null, b] becomes a two-element list.
			case VALUE_TYPE_LIST:
				List<PropertyValueApi> values = propertyValue.getList();
				List<PropertyValue2> propVals = null;
				propVals = new ArrayList<>();

				for (PropertyValueApi item : values) {
					if (item == null) {
						continue;
					}
					PropertyValue2 propVal = deserializeValue(item);
					Validate.notNull(propVal, "Property value should not be null");
					propVals.add(propVal);
				}
				resultVal = valueFactory.createListValue(propVals);
				break;

			// A composite starts as an empty value whose composite map is filled key by key. Keys
			// with a null registry or name are skipped.
			case VALUE_TYPE_COMPOSITE:
				PropertyListApi compositeTree = propertyValue.getStruct();
				resultVal = valueFactory.createEmptyValue();
				PropertyMap compositePropMap = resultVal.getComposite();
				KafRegistry styleName = this.context.lookupProperty(KfxProperty.StyleName);
				 
				for(KafRegistry propName : compositeTree.getKeys()) {
					if(propName == null || propName.getName() == null) {
						continue;
					}
					// A StyleName key is resolved as a style reference rather than a plain symbol.
					// A missing style value is a property failure that carries the key's name.
					if (propName.getName().equals(styleName.getName())) {
						PropertyValueApi styleNameVal = compositeTree.get(styleName);
						
						if(styleNameVal != null) {
							long styleId = styleNameVal.getSymbol();
							ViewSource styleSource = deserializeStyleById(styleId);
							PropertyValue2 resultValue = valueFactory.createValueFromItem(styleSource);
							compositePropMap.setProperty(PropertyLookup.getPropertyKey(propName), resultValue);
						}
						else {
							throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_PROPERTY_FAILURE, propName.getName());
						}	
					} else {

						// Other keys recurse. Because deserializeValue returns null only for null
						// input, a key with no value is left out of the map.
						PropertyValue2 val = deserializeValue(compositeTree.get(propName));
						if (val != null) {
							compositePropMap.setProperty(PropertyLookup.getPropertyKey(propName), val);
						}
					}
				}

				// Once every key is in, the whole composite map goes through
				// StyleValueConverter.convertStyle with the same factory.
				StyleValueConverter.convertStyle(compositePropMap, valueFactory);
				break;

			// The unit comes from EnumMappings.propertyUnits keyed by the library value type, and
			// the float is widened through FloatUtils as for decimals.
			case VALUE_TYPE_MEASURE:
				float measureVal = propertyValue.getDecimal();
				UnitType oasisUnitType = EnumMappings.propertyUnits.get(yjType);
				resultVal = valueFactory.createDoubleValueWithUnit(FloatUtils.floatToDouble(measureVal), oasisUnitType);
				break;

			default:
				break;
			}
			// Reached by the default branch and by a condition with no children; the message uses
			// the value's string form.
			if(resultVal == null) {
				throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_PROPERTY_SDK_FAILURE, propertyValue.getString(context.getYjBook()));
			}
			return resultVal;
		} catch (KafException kafException) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_PROPERTY_FAILURE, kafException);
		}
	}

	/**
	 * Each call builds a new StyleDeserializer, so a style referenced from several values is
	 * deserialized again each time it appears.
	 */
	private ViewSource deserializeStyleById(long styleId) throws KafException, CheckedLoggingException {
		// load the referenced style entity and deserialize it
		StyleApi styleEntity = context.getYjBook().getSymbolTable().getProfile(styleId);
		StyleDeserializer styleDeserializer = new StyleDeserializer(context);
		return styleDeserializer.deserializeStyle(styleEntity);
	}

	/**
	 * Deserialize properties
	 */
	public void deserializeProperties(final PropertyListApi treeNode, PropertyMap propertyMap) throws CheckedLoggingException {
		// Keys are processed in the order getKeys returns. The first failing key ends the loop,
		// and later keys are not written.
		for (KafRegistry prop : treeNode.getKeys()) {
			try {
				// Null-named keys and structural keys, such as style, location or ruby ids, are
				// not copied into the map.
				if (prop.getName() == null || isStructuralProperty(prop)) {
					continue;
				}
				PropertyValueApi value = treeNode.get(prop);

				// Image properties that resolve to a resource entry are stored as resources and
				// skipped here; unresolved ones fall through to the generic conversion.
				if (deserializeImageProperty(prop, value, propertyMap)) {
					continue;
				}
				PropertyValue2 val = deserializeValue(value);
				Validate.notNull(val);
				PropertyKey propName = PropertyLookup.getPropertyKey(prop);

				// Keys that PropertyLookup cannot map to an SDK PropertyKey are dropped after they
				// are deserialized.
				if (propName == null) {
					continue;
				}

				PropertyValue2 convertedVal = StyleValueConverter.convertValue(propName, val, valueFactory);
				propertyMap.setProperty(propName, convertedVal);
				
			}  catch(CheckedLoggingException cle) {
				logger.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG,
						"DeSerialization failed for SDK Property name :" + prop.getName());
				throw cle;
				
			} catch (Exception ke) {
				logger.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG,
						"DeSerialization failed for SDK Property name :" + prop.getName());
				throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_PROPERTY_FAILURE, prop.getName());
			}
		}
	}

	/**
	 * Returns true only when the property was written as a resource; false hands it to the
	 * caller's generic path. Unset values, missing entries and any exception during the lookup all
	 * return false rather than failing.
	 */
	private boolean deserializeImageProperty(KafRegistry prop, PropertyValueApi propValue, PropertyMap propertyMap) throws CheckedLoggingException {
		if (!isImageProperty(prop)) {
			return false;
		}

		PropertyValue2 newPropVal = null;

		ResourceApi imageEntry = null;

		try {
			if (propValue == null || propValue.getType() == StyleEnums.ValueType.kUnset) {
				return false;
			} else {
				long label = propValue.getSymbol();
				imageEntry = context.getYjBook().getSymbolTable().getEntryById(label);
			}
		} catch (Exception ke) {
			return false;
		}
		if (imageEntry != null) {

			ExternalResourceDeserializer resourceDeserializer = new ExternalResourceDeserializer(context);
			Resource resource = resourceDeserializer.deserializeResource(imageEntry);

			newPropVal = valueFactory.createValueFromItem(resource);
			propertyMap.setProperty(PropertyLookup.getPropertyKey(prop), newPropVal);

			return true;
		} else {
			return false;
		}
	}

	/**
	 * The two background-image properties are matched by name through KfxProperty.getValueOf, and
	 * the set is rebuilt on each call.
	 */
	private boolean isImageProperty(final KafRegistry prop) {

		final Set<KfxProperty> imageProperties = new HashSet<>();

		imageProperties.add(KfxProperty.TextBackgroundImage);
		imageProperties.add(KfxProperty.BackgroundImage);

		if (imageProperties.contains(KfxProperty.getValueOf(prop.getName()))) {
			return true;
		}
		return false;
	}

	/*
	 * Deserialize condition into a value holding its children as attributes
	 */
	protected PropertyValue2 deserializeCondition(PropertyValueApi propertyValue) throws CheckedLoggingException, KafException {		
		// A value that is not a condition fails here with IllegalArgumentException from
		// Validate.isTrue.
		Validate.isTrue(propertyValue.getType().equals(StyleEnums.ValueType.kCondition),
				"Processing input property value should be of Condition type");

		context.getDocumentData().createNullValue();
		return deserializeChildren(propertyValue.getCondition().getChildren());
	}

	protected PropertyValue2 deserializeChildren(List<TreeNode> children) throws CheckedLoggingException {

		// A null or empty child list gives null, which deserializeValue then reports as a property
		// SDK failure.
		if ((children == null) || (children.size() == 0)) {
			return null;
		}
		ValueFactory docData = context.getDocumentData();
		PropertyValue2 resultPropVal = docData.createNullValue();
		docData.createNullValue();
		try {

			for (int i = 0; i < children.size(); i++) {
				// Element-type keys are added to the condition as their property-name strings;
				// other children add their deserialized value, so attribute order follows child
				// order.
				if (children.get(i).getKey().getType() == StyleEnums.ValueType.kElemType) {
					((ExpressionCondition) resultPropVal.getAttributes()).addChild(docData.createStringValue(children.get(i).getKey().asPropertyName().getValue()));
				} else {
					PropertyValue2 attribVal = deserializeValue(children.get(i).getValue());
					((ExpressionCondition) resultPropVal.getAttributes()).addChild(attribVal);
				}
			}
			return resultPropVal;
		} catch (KafException kafException) {
			// Library errors here carry the serializer property code rather than the deserializer
			// codes used elsewhere in this class.
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_PROPERTY_SDK_FAILURE, kafException);
		}

	}

	/**
	 * Returns true for property names that are not copied as ordinary style values;
	 * deserializeProperties skips them. The set is rebuilt on each call and matched through
	 * KfxProperty.getValueOf.
	 */
	private boolean isStructuralProperty(final KafRegistry prop) {

		Set<KfxProperty> structurals = new HashSet<>();

		structurals.add(KfxProperty.CoverImage);
		structurals.add(KfxProperty.AuxiliaryData);
		structurals.add(KfxProperty.Style);
		structurals.add(KfxProperty.StyleName);
		structurals.add(KfxProperty.ParentStyle);
		structurals.add(KfxProperty.KfxID);
		structurals.add(KfxProperty.StoryName);
		structurals.add(KfxProperty.UniqueID);
		structurals.add(KfxProperty.Format);
		structurals.add(KfxProperty.Location);
		structurals.add(KfxProperty.LinkTo);
		structurals.add(KfxProperty.ColumnFormat);
		structurals.add(KfxProperty.Type);
		structurals.add(KfxProperty.Activate);
		structurals.add(KfxProperty.ResourceName);
		structurals.add(KfxProperty.ShapeList);
		structurals.add(KfxProperty.Shape);
		structurals.add(KfxProperty.Path);
		structurals.add(KfxProperty.MainContentID);
		structurals.add(KfxProperty.RubyName);
		structurals.add(KfxProperty.RubyId);
		structurals.add(KfxProperty.RubyIdList);

		if (structurals.contains(KfxProperty.getValueOf(prop.getName()))) {
			return true;
		}
		return false;
	}
}
