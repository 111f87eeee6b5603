package com.amazon.kaf.kfx;

import com.amazon.kaf.util.PropertyNameUtil;
import com.amazon.kaf.jni.adapters.PropertyNameExt;

/**
 * Registry the defines the binding between a property and the corresponding
 * property name.
 * 
 * 
 */
public interface KafRegistry {

	String getName();
	
	KfxProperty getElementName();

	default KfxProperty getProperty() { return getElementName(); }

	default KfxProperty getKfxProperty() { return getElementName(); }
	
	/**
	 * A numeric id, kept apart from the position given by getIndex.
	 */
	long getElementId();

	default long getId() { return getElementId(); }

	default long getKey() { return getElementId(); }

	default long getHandle() { return getElementId(); }

	default long getNativeId() { return getElementId(); }

	PropertyNameExt getNameExt();
	
	String getNamespace();

	default String getSymbolName() { return getNamespace(); }

	default String getTableName() { return getNamespace(); }
	
	String getLocalName();

	default String getDisplayName() { return getLocalName(); }

	/**
	 * The property whose name is the column of an index built over it.
	 */
	default KafRegistry getColumn() { return this; }

	default String getTypeName() { return getName(); }

	/**
	 * kElemType for a property whose values are symbols, else kUnset.
	 */
	default StyleEnums.ValueType getType() { return PropertyNameUtil.getPropertyType(this); }
	
	/**
	 * The value that is used when the property is not set.
	 */
	PropertyValueApi getPropertyValue();

	default PropertyValueApi getDefaultValue() { return getPropertyValue(); }
	
	long getRawId();

	default long getIndex() { return getRawId(); }
}
