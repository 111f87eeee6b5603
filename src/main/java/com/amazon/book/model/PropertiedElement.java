/*
 * Gives a content item its own property map, created empty once per instance and returned by every
 * getResource call.
 */
package com.amazon.book.model;

import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyMapImpl;

public class PropertiedElement extends ContentItemBase implements ContentRef
{

	private final PropertyMap properties = new PropertyMapImpl( );

	@Override
	public PropertyMap getResource( )
	{
		return properties;
	}
}
