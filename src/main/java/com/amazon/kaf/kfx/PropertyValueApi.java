package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/** 
 *
 * PropertyValueApi models a property value
 */
public interface PropertyValueApi {
	
	/**
	 * Check the type before calling an asX accessor, since each of them may throw KafException.
	 */
	StyleEnums.ValueType getType() throws KafException;
	
	boolean asBoolean() throws KafException;
	
	int asInt() throws KafException;
	
	long asLong() throws KafException;
	
	float asFloat() throws KafException;
	
	long asId() throws KafException;
	
	/**
	 * Needs the document model to turn the stored value into a string.
	 */
	String asString(final DocumentModel model) throws KafException;
	
	PropertyListApi asList() throws KafException;
	
	List<PropertyValueApi> getItems() throws KafException;
	
	int getIndex() throws KafException;
	
	SlotArray asSlots() throws KafException;
	
	TreeNode asTree() throws KafException;
	
	KfxProperty asProperty() throws KafException;
	
	byte[] asBytes() throws KafException;
	
	/**
	 * Compares values that may come from two different document models.
	 */
	boolean matches(final DocumentModel lhs, final DocumentModel rhs, final PropertyValueApi val) throws KafException;
	
}
