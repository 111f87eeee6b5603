/*
 * Walks the document to compute each container's relative text indent, then groups the flushed
 * paragraph runs under the indent of the last container started. onElementStart must run before
 * flushGaps, because the flush reads lastProperty's entry. onElementEnd records the most recently
 * started container as previousProperty, which becomes the run's first container.
 */
package com.amazon.reader.spacing;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.ValueFactory;
import com.amazon.Q.para.spacing.ParaSpaceCalculator;
import com.amazon.Q.para.spacing.VerticalGapVisitor;
import com.amazon.yj.style.computed.StyleComputingVisitor;

import org.apache.commons.lang.Validate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpaceCollector extends VerticalGapVisitor
{
	private final ValueFactory document2 = document.getValueFactory();
	private final StyleComputingVisitor styleSheet;
	private final Map<Double, SpaceGroup> spaceGroups = new HashMap<Double, SpaceGroup>();
	private final Map<Container2, Double> spaceByProperty = new HashMap<Container2, Double>();
	private Container2 lastProperty = null;
	private Container2 previousProperty = null;

	public Map<Double, SpaceGroup> getSpaceGroups()
	{
		return spaceGroups;
	}

	public SpaceCollector(DocumentModel document, StyleComputingVisitor styleSheet, ActivityContext context)
	{
		super(document, context);
		this.styleSheet = styleSheet;
		Validate.notNull(this.styleSheet);
	}

	public Map<Container2, Double> getSpaceByProperty()
	{
		return spaceByProperty;
	}

	@Override
	protected void onTextSectionStart(ContentNode element)
	{
		super.onTextSectionStart(element);
		styleSheet.visitElement(element);
	}

	@Override
	protected void onElementStart(Container2 property)
	{
		super.onElementStart(property);
		styleSheet.computeContainerStyle(property);
		// Every started container gets an entry, so the lookup for lastProperty in flushGaps finds
		// one. A zero indent inherits the parent's value when the parent has one; for example,
		// parent 1.5 and child 0 gives the child 1.5. Otherwise 0 is stored.
		double relativeTextIndent = ParaSpaceCalculator.relativeTextIndent(property, styleSheet.getComputedStyles(), document2);

		if (relativeTextIndent != 0)
		{
			spaceByProperty.put(property, relativeTextIndent);
		}
		else if (spaceByProperty.containsKey(property.getParent()))
		{
			// without a value of its own, the property takes its parent's value
			spaceByProperty.put(property, spaceByProperty.get(property.getParent()));
		}
		else
		{
			spaceByProperty.put(property, relativeTextIndent);
		}

		lastProperty = property;
	}

	/**
	 * Left empty, so the base class's own gap processing does not run in this pass.
	 */
	@Override
	protected void processGap()
	{
	}

	@Override
	protected void onElementEnd(Container2 property)
	{
		previousProperty = lastProperty;
	}

	@Override
	public void flushGaps(double factor,
			Map<Container2, List<PropertyKey>> entries)
	{
		double roundedIndent = spaceByProperty.get(lastProperty);
		ParagraphRun paraRun = new ParagraphRun(entries, previousProperty, lastProperty);

		// Runs with an equal indent share one group. The count is bumped here by hand because
		// addMember does not change it.
		if (spaceGroups.containsKey(roundedIndent))
		{
			SpaceGroup group = spaceGroups.get(roundedIndent);
			group.setCount(group.getCount() + 1);
			group.addMember(paraRun);

			spaceGroups.put(roundedIndent, group);
		}
		else
		{
			SpaceGroup group = new SpaceGroup(roundedIndent, paraRun);
			spaceGroups.put(roundedIndent, group);
		}
	}
}
