/*
 * Builds PropertyValueApi values from Java primitives, strings, dates, lists, byte arrays, symbols
 * and element types, along with property lists, slot arrays and KafRegistry property names. Each
 * abstract create or get method does the work, and every default method forwards to one of them
 * unchanged, so each alias behaves exactly like its target. String, struct, element-type and
 * KfxProperty-based values take a DocumentModel; numbers, booleans, dates, lists, symbols and
 * blobs do not. Because many aliases share a name, Java picks the overload by the static argument
 * types, which decides which builder runs.
 */
package com.amazon.kaf.kfx;

import java.util.Date;
import java.util.List;

/** <p>
 * 
 * PropertyFactory provides an interface for creation new property values and
 * property value containers
 * </p>
 *
 */
public interface PropertyFactory {

	/*
	 * Create property values used to fill out property lists
	 */

	PropertyValueApi createStringValue(String val, DocumentModel model);

	/**
	 * String values take a DocumentModel, as PropertyValueApi.asString also does when reading one.
	 */
	default PropertyValueApi createString(String val, DocumentModel model) { return createStringValue(val, model); }

	PropertyValueApi createIntValue(int val);

	default PropertyValueApi createInt(int val) { return createIntValue(val); }

	/**
	 * Unit variants pair the number with a StyleEnums.NumericUnit; the plain forms take no unit.
	 */
	PropertyValueApi createIntValueWithUnit(int val, StyleEnums.NumericUnit unit);

	/**
	 * createInt(int) and createInt(int, unit) differ only by arity and reach the plain and unit
	 * builders respectively.
	 */
	default PropertyValueApi createInt(int val, StyleEnums.NumericUnit unit) { return createIntValueWithUnit(val, unit); }

	PropertyValueApi createLongValue(long val);

	/**
	 * There is no int overload of createLong, so createLong(5) widens 5 to 5L and still reaches
	 * createLongValue.
	 */
	default PropertyValueApi createLong(long val) { return createLongValue(val); }

	PropertyValueApi createLongValueWithUnit(long val, StyleEnums.NumericUnit unit);

	default PropertyValueApi createLong(long val, StyleEnums.NumericUnit unit) { return createLongValueWithUnit(val, unit); }

	PropertyValueApi createDoubleValue(double val);

	/**
	 * Double and float builders are separate: createDouble(1.5f) widens the float to double and
	 * reaches createDoubleValue, not createFloatValue.
	 */
	default PropertyValueApi createDouble(double val) { return createDoubleValue(val); }

	PropertyValueApi createDoubleValueWithUnit(double val, StyleEnums.NumericUnit unit);

	default PropertyValueApi createDouble(double val, StyleEnums.NumericUnit unit) { return createDoubleValueWithUnit(val, unit); }

	PropertyValueApi createFloatValue(float val);

	default PropertyValueApi createFloat(float val) { return createFloatValue(val); }

	PropertyValueApi createFloatValueWithUnit(float val, StyleEnums.NumericUnit unit);

	default PropertyValueApi createFloat(float val, StyleEnums.NumericUnit unit) { return createFloatValueWithUnit(val, unit); }

	PropertyValueApi createBoolValue(boolean val);

	default PropertyValueApi createBoolean(boolean val) { return createBoolValue(val); }

	PropertyValueApi createDateValue(Date date);

	default PropertyValueApi createDate(Date date) { return createDateValue(date); }

	PropertyValueApi createListValue(List<PropertyValueApi> vals);

	default PropertyValueApi createList(List<PropertyValueApi> vals) { return createListValue(vals); }

	/**
	 * Unlike createListValue, this form also takes a StyleEnums.ValueType.
	 */
	PropertyValueApi createTypedListValue(List<PropertyValueApi> vals, StyleEnums.ValueType type);

	/**
	 * createList has three overloads: a list alone, a list with a ValueType, or a PropertyListApi,
	 * and each maps to a different builder.
	 */
	default PropertyValueApi createList(List<PropertyValueApi> vals, StyleEnums.ValueType type) { return createTypedListValue(vals, type); }

	/**
	 * Builds a value from an existing PropertyListApi; createList(list), createMap,
	 * createStructValue, createStruct(list) and struct all forward here.
	 */
	PropertyValueApi getValueFromPropertyList(PropertyListApi list);

	default PropertyValueApi createList(PropertyListApi list) { return getValueFromPropertyList(list); }

	/**
	 * Symbol values carry a long id; createReference, createSymbol(long), newSymbol and reference
	 * all land here, and PropertyValueApi's long symbol reader is asSymbol.
	 */
	PropertyValueApi createSymbolValue(long id);

	default PropertyValueApi createReference(long id) { return createSymbolValue(id); }

	/**
	 * Builds from a KfxSymbol rather than a raw id; createSymbol and createValue also have
	 * overloads for other argument types, chosen by static type.
	 */
	PropertyValueApi createEnumValueFromType(KfxSymbol val);

	default PropertyValueApi createSymbol(KfxSymbol val) { return createEnumValueFromType(val); }

	/**
	 * Returns a PropertyListApi for the model, not a value; createPropertyList,
	 * createStruct(model) and newPropertyList forward here.
	 */
	PropertyListApi getPropertyList(DocumentModel model);

	default PropertyListApi createPropertyList(DocumentModel model) { return getPropertyList(model); }

	/*
	 * Create complex property values that combine lists with types
	 */

	PropertyValueApi createValueFromElementType(StyleEnums.ElementType2 type, DocumentModel model);

	/**
	 * Element-type values take a StyleEnums.ElementType2 and a model; createElement,
	 * createTypeValue and newType forward to createValueFromElementType.
	 */
	default PropertyValueApi createElement(StyleEnums.ElementType2 type, DocumentModel model) { return createValueFromElementType(type, model); }

	/**
	 * Builds a value from a KfxProperty and a model; createProperty, createEnumSymbol and symbol
	 * forward here.
	 */
	PropertyValueApi createValueFromElementName(KfxProperty prop, DocumentModel model);

	default PropertyValueApi createProperty(KfxProperty prop, DocumentModel model) { return createValueFromElementName(prop, model); }

	PropertyValueApi createEnumValue(int val);

	/**
	 * Enum values are plain ints; PropertyValueApi exposes asEnum, aliased getIndex, as its int
	 * enum reader.
	 */
	default PropertyValueApi createIndex(int val) { return createEnumValue(val); }

	/**
	 * Resolves a string to a KafRegistry; findProperty(String), forName, getKeyByName and
	 * getRegistry forward here.
	 */
	KafRegistry createPropertyName(String name);

	default KafRegistry findProperty(String name) { return createPropertyName(name); }

	/**
	 * Resolves a KfxProperty to its KafRegistry; findProperty, forProperty, getKey, getProperty,
	 * getPropertyName, property, resolve and propertyOf forward here.
	 */
	KafRegistry createPropertyNameFromElement(KfxProperty property);

	default KafRegistry findProperty(KfxProperty property) { return createPropertyNameFromElement(property); }
	
	/*
	 * Create Slots
	 */
	
	SlotArray createCorePropertyList();

	/**
	 * Slot arrays come from createCorePropertyList and become values through
	 * getValueFromCorePropertyList, which createSlots and createValue(SlotArray) also reach.
	 */
	default SlotArray createSlotArray() { return createCorePropertyList(); }

	PropertyValueApi getValueFromCorePropertyList(SlotArray slots);

	default PropertyValueApi createSlots(SlotArray slots) { return getValueFromCorePropertyList(slots); }
	
	/*
	 * Misc property types
	 */
	
	PropertyValueApi createConditionValue();

	/**
	 * createNull forwards to createConditionValue, so it builds whatever value that method builds.
	 */
	default PropertyValueApi createNull() { return createConditionValue(); }
	
	/**
	 * Blob values take a byte array; createBytes and createBlob forward here, and
	 * PropertyValueApi's byte reader is asBlob, aliased asBytes.
	 */
	PropertyValueApi createBlobValue(final byte[] data);

	default PropertyValueApi createBytes(final byte[] data) { return createBlobValue(data); }

	/*
	 * Names the callers use for the same values
	 */

	default PropertyValueApi createBlob(byte[] data) { return createBlobValue(data); }

	/**
	 * createDecimal takes a double and builds a plain double value with no unit.
	 */
	default PropertyValueApi createDecimal(double val) { return createDoubleValue(val); }

	/**
	 * Overload choice follows the static type: createInteger(7) reaches createIntValue, while
	 * createInteger(7L) or any long variable holding 7 reaches createLongValue.
	 */
	default PropertyValueApi createInteger(int val) { return createIntValue(val); }

	default PropertyValueApi createInteger(long val) { return createLongValue(val); }

	default PropertyValueApi createMap(PropertyListApi list) { return getValueFromPropertyList(list); }

	/**
	 * Only a double form exists, so createMeasure(12, unit) widens 12 to 12.0 and reaches
	 * createDoubleValueWithUnit.
	 */
	default PropertyValueApi createMeasure(double val, StyleEnums.NumericUnit unit) { return createDoubleValueWithUnit(val, unit); }

	/**
	 * The two createStruct overloads differ in return type: this model form returns a
	 * PropertyListApi, and the list form returns a PropertyValueApi.
	 */
	default PropertyListApi createStruct(DocumentModel model) { return getPropertyList(model); }

	default PropertyValueApi createStructValue(PropertyListApi list) { return getValueFromPropertyList(list); }

	default PropertyValueApi createStruct(PropertyListApi list) { return getValueFromPropertyList(list); }

	default PropertyValueApi createTypeValue(StyleEnums.ElementType2 type, DocumentModel model) { return createValueFromElementType(type, model); }

	default PropertyValueApi newList() { return createConditionValue(); }

	default PropertyValueApi createSymbol(long id) { return createSymbolValue(id); }

	default PropertyValueApi createValue(KfxSymbol val) { return createEnumValueFromType(val); }

	/**
	 * createValue is chosen at compile time by argument type: createValue(true) reaches
	 * createBoolValue, createValue(3) reaches createIntValue, createValue('a') widens the char to
	 * int and also reaches createIntValue, and createValue("x", model) reaches createStringValue.
	 */
	default PropertyValueApi createValue(SlotArray slots) { return getValueFromCorePropertyList(slots); }

	default PropertyValueApi createValue(boolean val) { return createBoolValue(val); }

	default PropertyValueApi createValue(int val) { return createIntValue(val); }

	default PropertyValueApi createValue(String val, DocumentModel model) { return createStringValue(val, model); }

	default PropertyValueApi createEnumSymbol(KfxProperty prop, DocumentModel model) { return createValueFromElementName(prop, model); }

	default KafRegistry forName(String name) { return createPropertyName(name); }

	default KafRegistry forProperty(KfxProperty property) { return createPropertyNameFromElement(property); }

	default KafRegistry getKey(KfxProperty property) { return createPropertyNameFromElement(property); }

	default KafRegistry getKeyByName(String name) { return createPropertyName(name); }

	default KafRegistry getProperty(KfxProperty property) { return createPropertyNameFromElement(property); }

	default KafRegistry getPropertyName(KfxProperty property) { return createPropertyNameFromElement(property); }

	default KafRegistry getRegistry(String name) { return createPropertyName(name); }

	default KafRegistry property(KfxProperty property) { return createPropertyNameFromElement(property); }

	default KafRegistry resolve(KfxProperty property) { return createPropertyNameFromElement(property); }

	default PropertyValueApi list(List<PropertyValueApi> vals) { return createListValue(vals); }

	default PropertyValueApi newInt(int val) { return createIntValue(val); }

	default PropertyValueApi newList(List<PropertyValueApi> vals) { return createListValue(vals); }

	default PropertyListApi newPropertyList(DocumentModel model) { return getPropertyList(model); }

	default PropertyValueApi newString(String val, DocumentModel model) { return createStringValue(val, model); }

	default PropertyValueApi newSymbol(long id) { return createSymbolValue(id); }

	default PropertyValueApi newType(StyleEnums.ElementType2 type, DocumentModel model) { return createValueFromElementType(type, model); }

	/**
	 * number(3) picks the int form, while number(3.0) and number(3L) pick the double form, because
	 * a long widens to double but never narrows to int.
	 */
	default PropertyValueApi number(double val) { return createDoubleValue(val); }

	default PropertyValueApi number(int val) { return createIntValue(val); }

	default PropertyValueApi reference(long id) { return createSymbolValue(id); }

	default PropertyValueApi string(String val, DocumentModel model) { return createStringValue(val, model); }

	default PropertyValueApi struct(PropertyListApi list) { return getValueFromPropertyList(list); }

	default PropertyValueApi symbol(KfxProperty prop, DocumentModel model) { return createValueFromElementName(prop, model); }

	/** Id of a property name; a name outside the schema is registered and given one. */
	long getSymbol(String name);

	/**
	 * Resolves the property through createPropertyNameFromElement and returns its getId, which by
	 * KafRegistry's default is getElementId.
	 */
	default long getSymbol(KfxProperty property) { return createPropertyNameFromElement(property).getId(); }

	default KafRegistry propertyOf(KfxProperty property) { return createPropertyNameFromElement(property); }
}
