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

	PropertyValueApi createString(String val, DocumentModel model);

	/**
	 * Makes an int value that has no unit.
	 */
	PropertyValueApi createInt(int val);

	PropertyValueApi createInt(int val, StyleEnums.NumericUnit unit);

	PropertyValueApi createLong(long val);

	PropertyValueApi createLong(long val, StyleEnums.NumericUnit unit);

	PropertyValueApi createDouble(double val);

	PropertyValueApi createDouble(double val, StyleEnums.NumericUnit unit);

	PropertyValueApi createFloat(float val);

	PropertyValueApi createFloat(float val, StyleEnums.NumericUnit unit);

	PropertyValueApi createBoolean(boolean val);

	/**
	 * Makes a date value from a java.util.Date.
	 */
	PropertyValueApi createDate(Date date);

	PropertyValueApi createList(List<PropertyValueApi> vals);

	PropertyValueApi createList(List<PropertyValueApi> vals, StyleEnums.ValueType type);

	PropertyValueApi createList(PropertyListApi list);

	/**
	 * Makes a value that refers to another object by its id.
	 */
	PropertyValueApi createReference(long id);

	PropertyValueApi createSymbol(KfxSymbol val);

	PropertyListApi createPropertyList(DocumentModel model);

	/*
	 * Create complex property values that combine lists with types
	 */

	PropertyValueApi createElement(StyleEnums.ElementType2 type, DocumentModel model);

	PropertyValueApi createProperty(KfxProperty prop, DocumentModel model);

	PropertyValueApi createIndex(int val);

	/**
	 * Looks up a registry entry by its name.
	 */
	KafRegistry findProperty(String name);

	KafRegistry findProperty(KfxProperty property);
	
	/*
	 * Create Slots
	 */
	
	SlotArray createSlotArray();

	PropertyValueApi createSlots(SlotArray slots);
	
	/*
	 * Misc property types
	 */
	
	PropertyValueApi createNull();
	
	/**
	 * Makes a value that holds raw bytes.
	 */
	PropertyValueApi createBytes(final byte[] data);

}
