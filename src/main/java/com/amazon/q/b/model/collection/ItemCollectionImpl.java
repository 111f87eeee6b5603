/*
 * Keeps metadata nodes in one list in insertion order and answers lookups by a linear scan. Each
 * add method turns its input into a ContentNode through MetadataConverter and appends it, with no
 * duplicate check. Every find method goes through filter, which may recurse one level to test
 * child nodes.
 */
package com.amazon.q.b.model.collection;

import com.amazon.publishing.epub.util.MetadataConverter;
import com.amazon.reader.book.content.index.ContentIndex;
import com.amazon.reader.book.content.index.ContentNode;
import com.amazon.q.b.model.MetaItem;
import com.amazon.q.b.model.NamedMeta;
import com.amazon.q.b.model.ResourceItem;
import com.amazon.q.b.model.Role;
import com.amazon.q.b.model.SimpleMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages a list of metadata nodes.
 * 
 * @see Role
 * @see ResourceItem
 */
public class ItemCollectionImpl implements ContentIndex
{
	
	private List<ContentNode> entries = null;
	
	
	public ItemCollectionImpl()
	{
		this.entries = new ArrayList<ContentNode>();		
	}
	
	
	@Override
	public List<ContentNode> listNodes()
	{
		// Returns the backing list itself, not a copy, so a caller that modifies it changes the
		// collection.
		return this.entries;
	}

	
	@Override
	public List<ContentNode> findNodes(Role parentRole)
	{
		return filter(null, parentRole, null, null, null);
	}
	
	
	@Override
	public List<ContentNode> findNodesInRange(Role parentRole, Role childRole, String properties)
	{
		// The properties argument is passed on as the child filter and is not tested on the
		// parent: it must match a child node's properties, ignoring case.
		return filter(null, parentRole, null, childRole, properties);
	}

	
	@Override
	public List<ContentNode> findNodesByName(String id, Role role)
	{
		return filter(id, role, null, null, null);
	}
	
	
	@Override
	public void addListener(MetaItem metaItem)
	{
		ContentNode item = MetadataConverter.toMetadataItem(metaItem);
		this.entries.add(item);
	}
	
	
	@Override
	public void addFilter(NamedMeta namedMeta)
	{
		ContentNode item = MetadataConverter.fromXMetadata(namedMeta);
		this.entries.add(item);
	}
	
	
	@Override
	public void addSource(SimpleMeta simpleMeta)
	{
		ContentNode item = MetadataConverter.toHtmlItem(simpleMeta);
		this.entries.add(item);
	}
	

	@Override
	public void addObserver(ResourceItem resource)
	{
		ContentNode item = MetadataConverter.toDcElement(resource);
		this.entries.add(item);
	}

	
	// Matches on id, role and properties; with a child role, a node is kept only
	// if some node whose id is this node's href matches the child role.
	private List<ContentNode> filter(String id, Role role, String properties, Role childRole, String children)
	{
		List<ContentNode> results = new ArrayList<ContentNode>();
		List<ContentNode> innerResults = null;
		
		for (int i = 0; i < this.entries.size(); i++) 
		{
			ContentNode node = this.entries.get(i);

			if (id == null || id.equals(node.getId())) 
			{
				// The query role's equals decides the match, so the role passed in must not be
				// null.
				if (role.equals(node.getRole())) 
				{
					if (properties == null
							|| properties.equalsIgnoreCase(node.getProperties())) 
					{
						if(childRole == null) 
						{
							results.add(this.entries.get(i));
						} 
						else 
						{
							// Example: a parent with href "c1" is kept if some node has id "c1",
							// the child role, and properties equal to children ignoring case, such
							// as "nav" against "NAV". A null href makes the id test pass for every
							// node.
							innerResults = filter(node.getHref(), childRole, children, null, null);
							if(innerResults.size() > 0) 
							{
								results.add(this.entries.get(i));
							}
						}
					} 
				} 
			} 
		}

		return results;
	}
}
