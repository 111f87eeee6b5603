/*
 * Adds one metadata format field to the plain resource item so it can act as a content node;
 * setSource stores the format and getSource returns it, which is null until set.
 */
package com.amazon.q.b.model.collection;

import com.amazon.q.b.attributes.MetadataFormat;
import com.amazon.reader.book.content.index.ContentNode;
import com.amazon.q.b.model.impl.ResourceItemImpl;

/**
 * Resource item that records its metadata format.
 */
public class FormattedResourceItem extends ResourceItemImpl implements ContentNode
{
	private MetadataFormat format = null;
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSource(MetadataFormat format)
	{
		this.format = format;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public MetadataFormat getSource()
	{
		return this.format;
	}
}
