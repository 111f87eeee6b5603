/*
 * Same shape as the named meta item: name, value and attribute map in plain fields with no checks,
 * so null or empty strings are kept as given. getAttributes hands back the very map passed to
 * setAttributes.
 */
package com.amazon.q.b.model.impl;

import com.amazon.q.b.model.SimpleMeta;

import java.util.Map;

/**
 * Meta item with a name and a value.
 */
public class SimpleMetaImpl implements SimpleMeta 
{	

	private String name = null;
	private String value = null;
	private Map<String, String> attributes = null;
	
	
	@Override
	public void setName(String name)
	{
		this.name = name;
	}
	
	
	@Override
	public void setValue(String value)
	{
		this.value = value;		
	}
	
	
	@Override
	public String getName()
	{
		return this.name;
	}
	
	
	@Override
	public String getValue()
	{
		return this.value;
	}
	
	
	@Override
	public void setAttributes(Map<String, String> attributes)
	{
		this.attributes = attributes;
	}
	
	
	@Override
	public Map<String,String> getAttributes()
	{
		return this.attributes;
	}
}
