/*
 * Reads one typed property value: getValueType reports its type, and each asX method returns it as
 * a given Java or document type, with every reader declaring KafException. Each default is an
 * alias that forwards unchanged to one base reader. String reads need a DocumentModel, and the
 * byte and enum-name defaults at the end are built on that string read.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/** 
 *
 * PropertyValueApi models a property value
 */
public interface PropertyValueApi {
	
	StyleEnums.ValueType getValueType() throws KafException;

	default StyleEnums.ValueType getType() throws KafException { return getValueType(); }

	default StyleEnums.ValueType getPropertyType() throws KafException { return getValueType(); }
	
	boolean asBool() throws KafException;

	default boolean asBoolean() throws KafException { return asBool(); }

	default boolean getBool() throws KafException { return asBool(); }

	default boolean getBoolean() throws KafException { return asBool(); }
	
	int asInt() throws KafException;

	default int getInt() throws KafException { return asInt(); }

	default int getIntValue() throws KafException { return asInt(); }
	
	long asLong() throws KafException;

	default long getLong() throws KafException { return asLong(); }

	default long getLongValue() throws KafException { return asLong(); }
	
	float asFloat() throws KafException;

	/**
	 * getDecimal returns a float through asFloat, so it holds about seven significant digits; no
	 * double reader is declared here.
	 */
	default float getDecimal() throws KafException { return asFloat(); }

	default float getFloatValue() throws KafException { return asFloat(); }
	
	/**
	 * Symbols read as a long id; asId, getSymbol and getSymbolId forward here.
	 */
	long asSymbol() throws KafException;

	default long asId() throws KafException { return asSymbol(); }

	default long getSymbol() throws KafException { return asSymbol(); }

	default long getSymbolId() throws KafException { return asSymbol(); }
	
	String asString(final DocumentModel model) throws KafException;

	default String getString(final DocumentModel model) throws KafException { return asString(model); }

	default String resolve(final DocumentModel model) throws KafException { return asString(model); }
	
	/**
	 * Returns the value as a PropertyListApi; getStruct is its alias.
	 */
	PropertyListApi asPropertyList() throws KafException;

	default PropertyListApi getStruct() throws KafException { return asPropertyList(); }
	
	List<PropertyValueApi> asList() throws KafException;

	default List<PropertyValueApi> getItems() throws KafException { return asList(); }

	default List<PropertyValueApi> getList() throws KafException { return asList(); }

	default List<PropertyValueApi> getListItems() throws KafException { return asList(); }

	default List<PropertyValueApi> getListValue() throws KafException { return asList(); }

	default List<PropertyValueApi> getValues() throws KafException { return asList(); }

	default List<PropertyValueApi> unwrap() throws KafException { return asList(); }
	
	/**
	 * Enum values read as an int; getIndex forwards here.
	 */
	int asEnum() throws KafException;

	default int getIndex() throws KafException { return asEnum(); }
	
	SlotArray asCorePropertyList() throws KafException;

	default SlotArray asSlots() throws KafException { return asCorePropertyList(); }
	
	/**
	 * Condition values read as a TreeNode; asTree and getCondition forward here.
	 */
	TreeNode asCondition() throws KafException;

	default TreeNode asTree() throws KafException { return asCondition(); }

	default TreeNode getCondition() throws KafException { return asCondition(); }
	
	KfxProperty asPropertyName() throws KafException;

	default KfxProperty asProperty() throws KafException { return asPropertyName(); }
	
	byte[] asBlob() throws KafException;

	default byte[] asBytes() throws KafException { return asBlob(); }
	
	/**
	 * Compares this value with val, given a model for each side; matches is the same call.
	 */
	boolean isEquivalentTo(final DocumentModel lhs, final DocumentModel rhs, final PropertyValueApi val) throws KafException;

	default boolean matches(final DocumentModel lhs, final DocumentModel rhs, final PropertyValueApi val) throws KafException { return isEquivalentTo(lhs, rhs, val); }

	void dispose();
	

	/**
	 * Encodes the asString result as UTF-8, so a string reading "é" yields the two bytes 0xC3
	 * 0xA9; a KafException from asString propagates, and a null string would throw
	 * NullPointerException.
	 */
	default byte[] getBytes(final DocumentModel model) throws KafException { return asString(model).getBytes(java.nio.charset.StandardCharsets.UTF_8); }

	/**
	 * Returns the string form from asString, not asEnum's int.
	 */
	default String getEnumValue(final DocumentModel model) throws KafException { return asString(model); }
}
