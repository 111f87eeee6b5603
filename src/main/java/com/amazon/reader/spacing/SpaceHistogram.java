/*
 * Counts how often each gap factor is flushed while the base visitor walks the document. The
 * result is a value-to-count map, the same shape that SpaceFixupSelector takes.
 */
package com.amazon.reader.spacing;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.Q.para.spacing.VerticalGapVisitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpaceHistogram extends VerticalGapVisitor
{
	private final Map<Double, Integer> spaceCounts = new HashMap<Double, Integer>();

	public Map<Double, Integer> getSpaceCounts() throws Exception
	{
		return spaceCounts;
	}

	public SpaceHistogram(DocumentModel document, ActivityContext context)
	{
		super(document, context);
	}

	@Override
	protected void processGap()
	{
		// Zero gaps are skipped before base processing.
		if (getCurrentGap() != 0)
		{
			super.processGap();
		}
	}

	private void countSpace(double spaceFactor)
	{
		// Starts at 1 for a new factor. For example, flushes of 1.5, 1.5 and 2.0 yield {1.5: 2,
		// 2.0: 1}.
		int ftCount = 1;

		if (spaceCounts.containsKey(spaceFactor))
		{
			 ftCount = spaceCounts.get(spaceFactor) + 1;
		}

		spaceCounts.put(spaceFactor, ftCount);
	}

	@Override
	public void flushGaps(double factor,
			Map<Container2, List<PropertyKey>> entries)
	{
		countSpace(factor);
	}
}
