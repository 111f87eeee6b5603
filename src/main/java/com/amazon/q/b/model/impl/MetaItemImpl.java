/*
 * Holds a metadata item's name, scheme, value and attribute map as plain fields; each setter
 * overwrites and each getter returns what was stored, all null until set. The attribute map is
 * kept by reference, so later changes to the caller's map show through getAttributes.
 */
package com.amazon.q.b.model.impl;

import com.amazon.q.b.model.MetaItem;

import java.util.Map;

/**
 * Metadata item.
 */
public class MetaItemImpl implements MetaItem  
{	

	private String name = null;
	private String scheme = null;
	private String value = null;
	private Map<String, String> attributes = null;
	
	
	@Override
	public void setName(String name)
	{
		this.name = name;
	}
	
	
	@Override
	public void setScheme(String scheme)
	{
		this.scheme = scheme;
	}
	
	
	@Override
	public void setValue(String value)
	{
		this.value = value;		
	}
	
	
	@Override
	public void setAttributes(Map<String, String> attributes)
	{
		this.attributes = attributes;
	}
	
	
	@Override
	public String getName()
	{
		return this.name;
	}
	
	
	@Override
	public String getScheme()
	{
		return this.scheme;
	}
	
	
	@Override
	public String getValue()
	{
		return this.value;
	}
	
	
	@Override
	public Map<String,String> getAttributes()
	{
		return this.attributes;
	}
}
