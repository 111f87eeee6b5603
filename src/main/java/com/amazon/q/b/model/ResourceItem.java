package com.amazon.q.b.model;

import java.util.Map;

/**
 * An item with a role, media type, href, properties and id.
 */
public interface ResourceItem
{	
	/**
	 * Sets a role value.
	 * @param role a role value
	 */
	void setRole(Role role);
	
	/**
	 * Sets a media type value.
	 * @param mediaType a media type value
	 */
	void setMediaType(String mediaType);
	
	/**
	 * Sets an href value.
	 * @param href an href value
	 */
	void setHref(String href);
	
	/**
	 * Sets property information.
	 * @param property property information
	 */
	void setProperties(String property);
	
	/**
	 * Sets an id value.
	 * @param id an id value
	 */
	void setId(String id);
	
	/**
	 * Sets item attributes.
	 * @param attributes item attributes
	 */
	void setAttributes(Map<String, String> attributes);
	
	/**
	 * Gets a role value.
	 * @return a role value
	 */
	Role getRole();
	
	/**
	 * Gets a media type value.
	 * @return a media type value
	 */
	String getMediaType();
	
	/**
	 * Gets an href value.
	 * @return an href value
	 */
	String getHref();
	
	/**
	 * Gets property information.
	 * @return property information
	 */
	String getProperties();
	
	/**
	 * Gets an id value.
	 * @return an id value
	 */
	String getId();
	
	/**
	 * Gets item attributes.
	 * @return item attributes
	 */
	Map<String, String> getAttributes();
	
}
