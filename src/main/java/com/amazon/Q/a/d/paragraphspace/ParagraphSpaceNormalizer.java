package com.amazon.Q.a.d.paragraphspace;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.Q.para.spacing.CompositeVisitor;
import com.amazon.Q.a.d.paragraphspace.algorithm.TextIndentFixer;
import com.amazon.reader.spacing.ParagraphSpaceFixer;
import com.amazon.reader.spacing.SpaceCollector;
import com.amazon.reader.spacing.SpaceFixupSelector;
import com.amazon.reader.spacing.SpaceGroup;
import com.amazon.reader.spacing.SpaceHistogram;
import com.amazon.yj.style.computed.StyleComputingVisitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects paragraph gaps in one pass, then rewrites vertical spacing and text indentation on the
 * shared document in place.
 */
public class ParagraphSpaceNormalizer {
	
	private final DocumentModel document;
	private final ActivityContext environment;
	// Stores all the paragraph spaces in document and their paragraph counts, 
	// e.g. for a given document, gapSizes = {1.0: 5, 2.0: 8, 0.5: 3}, it means there are 5 paragraphs having space of 1.0lh above/below them,
	// there are 8 paragraphs having space of 2.0lh above/below them and there are 3 paragraphs having space of 0.5lh above/below them.
	private Map<Double, Integer> gapCounts;
	// Stores all the paragraphs which have text indentation as key and the list of all paragraphs having that value as value
	private Map<Double, SpaceGroup> gapRelativizations = new HashMap<Double, SpaceGroup>();
	// Stores spacing size of each individual paragraph from the relativization paragraphs gaps
	private Map<Container2, Double> elementGaps = new HashMap<Container2, Double>();

	public ParagraphSpaceNormalizer(DocumentModel document, ActivityContext environment)
	{
		this.gapCounts = new HashMap<Double, Integer>();
		this.document = document;
		this.environment = environment;
	}
	
	/**
	 * Order matters: gaps are gathered before any style is changed, and the indent fix uses the
	 * space groups collected before spacing was rewritten. If any collected gap is negative, the
	 * document is left untouched.
	 */
	public void normalize() throws Exception 
	{
		collectGaps();
		Set<Double> allDecimalGaps = gapCounts.keySet();
		// keySet() of a HashMap is never null, so only the negative check can stop the run here.
		if (allDecimalGaps != null && hasNegativeGap(allDecimalGaps)) {
			return;
		}
		relativizeParagraphs();
		applyElementGaps();
		fixTextIndentation();
	}

	private static boolean hasNegativeGap(Set<Double> allDecimalGaps) {
		for(Double gapSize : allDecimalGaps) {
			if (gapSize != null && gapSize < 0) {
				return true;
			}
		}
		return false;
	}

	private void collectGaps() throws Exception {
		StyleComputingVisitor styleComputingVisitor = new StyleComputingVisitor( document);

		SpaceHistogram histogram = new SpaceHistogram(document, environment);
		SpaceCollector correction = new SpaceCollector( document, styleComputingVisitor, environment);

		// Both visitors run in one traversal through the composite, so histogram counts and
		// collected groups describe the same unmodified document.
		List visitors = new ArrayList();
		visitors.add(histogram);
		visitors.add(correction);
		CompositeVisitor visitor = new CompositeVisitor(document, visitors, environment);
		visitor.processDocument();

		// These maps replace the ones built in the constructor and field initializers.
		this.gapCounts = histogram.getSpaceCounts();
		this.gapRelativizations = correction.getSpaceGroups();
		this.elementGaps = correction.getSpaceByProperty();
	}

	private void relativizeParagraphs() throws Exception {
		// Works from the histogram counts only; the per-element gaps are applied separately
		// afterwards.
		SpaceFixupSelector spaceFixupSelector = new SpaceFixupSelector(document, gapCounts, environment);
		spaceFixupSelector.applyFixup();
	}

	private void applyElementGaps() throws UncheckedLoggingException, IOException {
		ParagraphSpaceFixer paragraphSpaceFixer = new ParagraphSpaceFixer(document, this.elementGaps, environment);
		paragraphSpaceFixer.fixVerticalSpace();
	}
	
	private void fixTextIndentation()  throws Exception
	{
		TextIndentFixer textIndentFixer = new TextIndentFixer(document, this.gapRelativizations, environment);
		textIndentFixer.run();
	}

}
