/*
 * Declares conversion from a string to a PropertyValueApi and back; parse and format forward
 * unchanged to createPropertyValue and getString.
 */
package com.amazon.kaf.kfx;

/**
 * Convert property values to strings and back
 * 
 */
public interface IEContentApi {

	PropertyValueApi createPropertyValue(String val);

	default PropertyValueApi parse(String val) { return createPropertyValue(val); }
	
	String getString(PropertyValueApi val);

	default String format(PropertyValueApi val) { return getString(val); }

	void dispose();

}
