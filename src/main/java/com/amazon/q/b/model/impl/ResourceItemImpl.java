/*
 * Keeps the id, href, media type, properties, role and attribute map of one resource as mutable
 * fields with no validation; every field starts null and each setter simply replaces it.
 * FormattedResourceItem inherits this storage.
 */
package com.amazon.q.b.model.impl;

import com.amazon.q.b.model.ResourceItem;
import com.amazon.q.b.model.Role;

import java.util.Map;

/**
 * An item with a role, media type, href, properties and id.
 */
public class ResourceItemImpl implements ResourceItem
{	

	private String id = null;
	/**
	 * When such an item sits in ItemCollectionImpl, child-role lookups match this href against the
	 * id of other nodes.
	 */
	private String href = null;
	private String mediaType = null;
	private String properties = null;
	/**
	 * Collection lookups compare roles through RoleImpl.equals, which only accepts RoleImpl
	 * instances, so a role of another Role type matches nothing there.
	 */
	private Role role = null;
	private Map<String, String> attributes = null;

	
	@Override
	public void setRole(Role role)
	{
		this.role = role;		
	}
	
	
	@Override
	public void setMediaType(String mediaType)
	{
		this.mediaType = mediaType;		
	}
	
	
	@Override
	public void setHref(String href)
	{
		this.href = href;			
	}
	
	
	@Override
	public void setProperties(String properties)
	{
		this.properties = properties;		
	}

		
	@Override
	public void setId(String id)
	{
		this.id = id;			
	}
	
	
	@Override
	public void setAttributes(Map<String,String> attributes)
	{
		this.attributes = attributes;		
	}
	
	
	@Override
	public Role getRole()
	{
		return this.role;
	}
	
	
	@Override
	public String getMediaType()
	{
		return this.mediaType;
	}
	
	
	@Override
	public String getHref()
	{
		return this.href;
	}
	
	
	@Override
	public String getProperties()
	{
		return this.properties;
	}
	
	
	@Override
	public String getId()
	{
		return this.id;
	}
	
	
	@Override
	public Map<String,String> getAttributes()
	{
		return this.attributes;
	}
}
