/*
 * Picks a paragraph-spacing algorithm from a histogram of gap values and runs it. A value holding
 * at least 70% of all counts selects MostOccurringAlgorithm. Otherwise RelativizationFinder is
 * asked for a range, and ThresholdAlgorithm runs if it finds one. If neither applies, a metric is
 * recorded instead.
 */
package com.amazon.reader.spacing;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.Q.a.d.paragraphspace.RelativizationResult;
import com.amazon.Q.a.d.paragraphspace.algorithm.MostOccurringAlgorithm;
import com.amazon.Q.a.d.paragraphspace.algorithm.ParagraphSpaceAlgorithm;
import com.amazon.Q.a.d.paragraphspace.algorithm.RelativizationFinder;
import com.amazon.Q.a.d.paragraphspace.algorithm.ThresholdAlgorithm;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SpaceFixupSelector
{
	private final DocumentModel document;
	/**
	 * The constructor replaces this with the caller's map, so the selector reads that map directly
	 * rather than a copy.
	 */
	private Map<Double, Integer> spaceHistogram = new HashMap<Double, Integer>();
	private RelativizationResult fixer;
	private final MetricsRecorder metrics;
	private ActivityContext context;

	/**
	 * Runs the chosen fixer, or records a metric when none applies.
	 */
	public void applyFixup() throws IOException
	{
		ParagraphSpaceAlgorithm fixerTask = chooseFixer();

		if (fixerTask != null)
		{
			fixerTask.run();
		}
		else
		{
			metrics.setValue(MetricName.PARAGRAPH_SPACE_NON_HEURISTIC_RUN, 1.0);
		}
	}

	public SpaceFixupSelector(DocumentModel document, Map<Double, Integer> spaceHistogram, ActivityContext context)
	{
		this.document = document;
		this.spaceHistogram = spaceHistogram;
		this.fixer = null;
		this.metrics = AdapterHolder.getAdapter().getMetrics();
		this.context = context;
	}

	/**
	 * Choose a fixer.
	 *
	 * @return the fixer
	 */
	private ParagraphSpaceAlgorithm chooseFixer()
	{
		// The fixer field is overwritten on each call and ends up holding whichever result was
		// found last, or null.
		fixer = findDominantFixer();

		if (fixer != null)
		{
			return new MostOccurringAlgorithm(document, fixer, context);
		}
		else
		{
			fixer = heuristicFixer();

			if (fixer != null)
			{
				return new ThresholdAlgorithm(document, fixer, context);
			}
		}

		return null;
	}

	/**
	 * See if a single gap value accounts for most of the occurrences.
	 *
	 * @return the result for that gap if it covers at least 70%, null if not
	 */
	private RelativizationResult findDominantFixer()
	{
		RelativizationResult fixer = null;
		long totalCount = 0;

		// The total is summed first so that each value's share can be computed. An empty histogram
		// leaves both loops idle and returns null.
		for (Map.Entry<Double, Integer> values: spaceHistogram.entrySet())
		{
			totalCount += values.getValue();
		}

		for (Map.Entry<Double, Integer> values: spaceHistogram.entrySet())
		{
			double countPercent = (double)values.getValue() / totalCount;

			// Only one value can reach 70%, so the break does not depend on map order. For
			// example, counts {1.0: 8, 2.0: 2} give 0.8, so 1.0 becomes the value and both bounds,
			// with percentage 80.
			if (countPercent >= 0.70)
			{
				// 70% of vertical spaces are the same. We can apply the dominant space fixer algorithm
				fixer = new RelativizationResult();
				fixer.setRelativizedValue(values.getKey());
				fixer.setLowerBound(values.getKey());
				fixer.setUpperBound(values.getKey());
				fixer.setPercentage(countPercent * 100);

				break;
			}
		}

		return fixer;
	}

	private RelativizationResult heuristicFixer()
	{
		double relativizationScale = 0.25;
		double delta = 0.25;
		int coverageToFail = 3;
		RelativizationFinder finder = new RelativizationFinder();

		return finder.findRelativization(spaceHistogram, relativizationScale, delta, coverageToFail);
	}
}
