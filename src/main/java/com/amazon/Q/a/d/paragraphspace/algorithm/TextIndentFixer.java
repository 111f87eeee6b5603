/*
 * Strips the spacing properties recorded for each paragraph run in one dominant group of
 * gapRelativizations. A group is dominant when its key is nonzero and it holds at least 70 percent
 * of all grouped paragraphs. run collects containers through NavigationUtils.collectTocContainers
 * and picks the dominant group. For each member run that ParagraphExclusionChecker does not
 * exclude, it turns each container style into a named style, removes the recorded properties that
 * carry a measure, and sets the cached result back on the container. Nothing changes when no group
 * reaches the threshold.
 */
package com.amazon.Q.a.d.paragraphspace.algorithm;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.reader.spacing.ParagraphRun;
import com.amazon.reader.spacing.SpaceGroup;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.k.navigation.NavigationUtils;
import com.amazon.yj.style.util.ContentKind;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TextIndentFixer {

	private final DocumentModel document;
	private Map<Double, SpaceGroup> gapRelativizations = new HashMap<Double, SpaceGroup>();
	private final ValueFactory documentStyles;
	private final static Logger2 logger = MessageLoaderFactory.getInstance();
	private final StyleCacheManager resourceLoader;

	private final MetricsRecorder metrics;

	public TextIndentFixer(DocumentModel document, Map<Double, SpaceGroup> gapRelativizations, ActivityContext environment) {
		this.document = document;
		this.documentStyles = this.document.getValueFactory();
		this.resourceLoader = environment.getStyleCacheManager();
		this.metrics = AdapterHolder.getAdapter().getMetricsRecorder();

		this.gapRelativizations = gapRelativizations;
	}

	public void run() throws UncheckedLoggingException, IOException {
		fixIndentedParagraphs();
	}

	private void fixIndentedParagraphs() throws UncheckedLoggingException, IOException {
		// Containers in this set go to the exclusion checker, which skips the runs that contain
		// them.
		HashSet<Container2> openingSignNavList = NavigationUtils.collectTocContainers(document);
		SpaceGroup mostOccurringIndentedParagraph = findMostOccurringIndent(gapRelativizations);
		if (mostOccurringIndentedParagraph != null) {
			fixParagraphs(mostOccurringIndentedParagraph, openingSignNavList);
		}
	}

	private void fixParagraphs(SpaceGroup mostOccurringIndentedParagraph, HashSet<Container2> tocContainers) {
		List<ParagraphRun> indentedParagraphs = mostOccurringIndentedParagraph.getMembers();
		ParagraphExclusionChecker exclusionChecker =  new ParagraphExclusionChecker(document);
		
		for (ParagraphRun paragraphRun : indentedParagraphs) {
			Map<Container2, List<PropertyKey>> entries = paragraphRun.getEntriesByProperty();
			// Exclusion is decided for the whole run, so a skipped run leaves all of its
			// containers untouched.
			if (exclusionChecker.shouldSkipParagraph(paragraphRun, tocContainers)) {
				continue;
			}
			resetIndentedContainers(entries);
		}
	}

	private void resetIndentedContainers(Map<Container2, List<PropertyKey>> entries)
	{
		for (Entry<Container2, List<PropertyKey>> paragraphEntry : entries.entrySet())
		{
			Container2 elementContainer = paragraphEntry.getKey();
			
			ViewSource elementStyle = elementContainer.getStyleSheet(); 
			if (elementStyle == null) {
				continue;
			}
			
			String styleName = "text-indent-relativization-fixup";
			// The removals below are made on the style returned here, which is then cached and
			// assigned back to the container.
			elementStyle = YjStyleUtils.createNamedStyle(elementStyle, document, ContentKind.PARA, styleName);
			for (PropertyKey propertyKey : paragraphEntry.getValue()) 
			{
				PropertyValue2 propertyValue = elementStyle.getDescriptor().getProperty(propertyKey);
				// Only properties that are present and have a measure are removed; other keys in
				// the list are ignored.
				if (propertyValue != null && propertyValue.getMeasure() !=null) {
					logger.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO,
							"For Container id of" + elementContainer +""
							+ "Removing " + propertyKey.getName() + "from '" + propertyValue.getMeasure().getValue() + "lh' to '0'lh");
					elementStyle.getDescriptor().removeProperty(propertyKey);
				}
			}
			
			// The style goes through the cache and is set back even when no property was removed.
			elementContainer.setStyleSheet(this.resourceLoader.getCachedStyle(elementStyle));	
		}
	}
	
	private SpaceGroup findMostOccurringIndent( Map<Double, SpaceGroup> gapRelativizations)
	{
		// Example: groups {0.0: 20, 1.5: 75, 3.0: 5} give a total of 100, and 1.5 with 75 / 100 =
		// 0.75 is chosen; zero-key groups count toward the total.
		final double INDENT_TRESHOLD = 0.70; // e.g. 70% of paragraphs of the document have a text-indent
		int totalCount = 0; // total no of paragraphs with text indentation that are considered.
		//Count all types of text indentations of paragraphs
		for (Map.Entry<Double, SpaceGroup> paragraphEntries : gapRelativizations.entrySet()) 
		{
			SpaceGroup paragraphsWithTextIndentScore = gapRelativizations.get(paragraphEntries.getKey());
			if (paragraphsWithTextIndentScore != null) {
				totalCount += paragraphsWithTextIndentScore.getCount();
			}
			
		}
		
		for (Map.Entry<Double, SpaceGroup> paragraphEntries :  gapRelativizations.entrySet() )
		{
			double textIndentValue 					  = paragraphEntries.getKey();
			SpaceGroup paragraphsWithTextIndentScore = paragraphEntries.getValue();
			
			if (paragraphsWithTextIndentScore == null) {
				// A null group ends the search with null, even if a later key would pass.
				return null;
			}
			
			// dont reset if paragraph-space is 0
			if (textIndentValue == 0.0) 
			{
				// A zero key is never chosen, although its paragraphs still count toward
				// totalCount.
				continue;
			}
			
			if (totalCount > 0) 
			{
				int paraCount = paragraphsWithTextIndentScore.getCount();
				if ( (double) paraCount / (double) totalCount >= INDENT_TRESHOLD)
				{
					logger.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO,
							"Resetting paragraph spaces to zero using MostOccurrenceTextIndented Algorithm, textIndented value as"
									+ textIndentValue + "with percentage of" + (double) paraCount / (double) totalCount * 100);
					metrics.setValue(MetricName.PARAGRAPH_SPACE_TEXT_INDENTED_GAP_RESET_ALGO,  1.0);
					// At a threshold of 70 percent, at most one nonzero group can qualify, so map
					// order does not change which one is returned.
					return paragraphsWithTextIndentScore;
				}
			}
			
		}
		return null;
	}
	
}
