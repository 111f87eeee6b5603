package com.amazon.q.b.values.api;

/**
 * An object that permits setting and getting the value of a string.
 */
public interface TextValue 
{
	
	/**
	 * Gets the value of the object.
	 * @return a string value
	 */
	String getValue();
	
	
	/**
	 * Sets the value of the object.
	 * @param value a string value
	 */
	void setValue(String value);
}
