package com.amazon.kaf.kfx;

/**
 * Convert property values to strings and back
 * 
 */
public interface ValueCodec {

	/**
	 * Turns a string into a property value, the reverse of format.
	 */
	PropertyValueApi parse(String val);
	
	String format(PropertyValueApi val);

}
