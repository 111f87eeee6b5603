package com.amazon.q.b.model;

import java.util.Map;

/**
 * Metadata item.
 */
public interface MetaItem
{
	/**
	 * Sets the name.
	 * @param name name
	 */
	void setName(String name);	
	
	/**
	 * Sets the scheme.
	 * @param scheme system for the property value
	 */
	void setScheme(String scheme);	
	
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
	 * Gets the scheme.
	 * @return scheme
	 */
	String getScheme();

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
