package com.g.a.layout;

/**
 * Exposes only the position of an item; the item must not be null.
 */
public class IndexItemHandle
{
	private IndexItem item;
	
	public IndexItemHandle( IndexItem item )
	{
		this.item = item;
	}
	
	/* position associated with this item */
	public int getPosition()
	{
		return item.getPosition();
	}
	
}
