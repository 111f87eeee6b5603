/*
 * Holds a named SECTION with its property map and an ordered list of section items. filter admits
 * visitors through visitBorder and walks the section's layout with a LayoutTraverser using only
 * those visitors. It then returns canVisitBorder from every input visitor, one result per entry.
 */
package com.amazon.book.model;

import com.amazon.reflow.layout.Section;
import com.amazon.document.model.enums.ResourceType;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.visitor.LayoutTraverser;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.NonNull;

public final class SectionImpl extends NamedItemBase implements Section
{
	private final String name;
	private final PropertyMap properties;
	private final List<SectionItem> pageTemplates;

	public SectionImpl( final String aName, @NonNull final PropertyMap aYJProperties )
	{
		super( aName );
		name = aName;
		// The map is kept by reference, not copied, so later changes made by the caller show
		// through getProperties.
		properties = aYJProperties;
		pageTemplates = new ArrayList<SectionItem>();
	}

	@Override
	public List<Boolean> filter( @NonNull final List<Visitor> aVisitors, @NonNull final VisitedRegistry aVisitorContext )
	{
		final List<Boolean> results = new ArrayList<Boolean>( aVisitors.size() );

		final List<Visitor> visitors = new ArrayList<Visitor>( aVisitors.size());
		for ( final Visitor visitor : aVisitors )
		{
			if ( visitor.visitBorder( this ))
			{
				visitors.add( visitor );
			}
		}

		final LayoutTraverser traverser = new LayoutTraverser( this, aVisitorContext );
		traverser.traverse( visitors );

		for ( final Visitor visitor : aVisitors)
		{
			results.add( visitor.canVisitBorder( this ));
		}

		return results;
	}

	@Override
	public void addContent( @NonNull final SectionItem aPageTemplate )
	{
		pageTemplates.add( aPageTemplate );
	}

	@Override
	public List<SectionItem> getContents()
	{
		// Returns a read-only view: callers cannot add or remove through it, but it reflects later
		// addContent and removeContent calls.
		return Collections.unmodifiableList( pageTemplates );
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public PropertyMap getProperties()
	{
		return properties;
	}

	@Override
	public ResourceType getType()
	{
		return ResourceType.SECTION;
	}

	@Override
	public void removeContent( @NonNull final SectionItem aPageTemplate )
	{
	    // Removes the first element equal to aPageTemplate; an absent item leaves the list
	    // unchanged.
	    pageTemplates.remove( aPageTemplate );
	}
}
