package com.amazon.q.b.model;

import java.util.Map;

/**
 * Meta item with a name and a value.
 */
public interface SimpleMeta 
{	

	/**
	 * Sets the name.
	 * @param name name
	 */
	void setName(String name);
	
	/**
	 * Sets the value.
	 * @param value value
	 */
	void setValue(String value);
	
	/**
	 * Sets item attributes.
	 * @param attributes metadata attributes
	 */
	void setAttributes(Map<String, String> attributes);
	
	/**
	 * Gets the name.
	 * @return name
	 */
	String getName();
	
	/**
	 * Gets the value.
	 * @return value
	 */
	String getValue();
	
	/**
	 * Gets item attributes.
	 * @return metadata attributes
	 */
	Map<String, String> getAttributes();
}
