/*
 * Finds an element whose whole text is the em dash marker, followed by an element sibling holding
 * exactly six no-break spaces. It empties that sibling, replaces the spaces with a 1.05em left
 * padding, and counts each fix in the metrics.
 */
package com.amazon.conversion.processing;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import com.amazon.util.inline.Metric;

public class RemoveExtraSpaceForLiTask extends PostProcessTask {

	private static final Logger LOG = LogManager.getLogger(ZeroValueStyleRemover.class);
	private static final List<String> DASH_MARKERS = new ArrayList<>();

	static {
		DASH_MARKERS.add("—");
	}
	
	public RemoveExtraSpaceForLiTask(Document document, String writingMode, String language2, String label, String filePath) {
		super(document, writingMode, language2, label, filePath);
	}

	@Override
	public void getWidth() {
		NodeTraversor.traverse(new NodeVisitor() {
			
			@Override
			public void head(Node node, int depth) {
				fixListItem(node);
			}

			private void fixListItem(Node node) {
				if ((!(node instanceof Element)))
					return;
				Element e = (Element)node;
				// Any element qualifies, including an ancestor whose only text is the dash, in
				// which case that ancestor's own next element sibling is checked.
				if (DASH_MARKERS.contains(e.text())) {
					// a dash marker followed by an element holding six no-break spaces
					Element nbspSpan = e.nextElementSibling();
					// wholeText is not normalized, so five or seven no-break spaces, or ordinary
					// spaces, do not match.
					if(nbspSpan != null && "\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0".equals(nbspSpan.wholeText())) {
						LOG.info("Found unsupported li charcter with extra space: " + nbspSpan);
						nbspSpan.text("");
						String style = nbspSpan.attr("style");
						// With no prior style the result is ;padding-left:1.05em; with a leading
						// semicolon.
						nbspSpan.attr("style", style + ";padding-left:1.05em;");
						metrics.addMetric("wordConversion", "listItemSpecialCharacterWithExtraSpace", 1, label, Metric.MetricType.COUNT_METRIC);
					}
				}
			}

			@Override
			public void tail(Node node, int depth) {/*Nothing to do here*/}
		}, document);
	}
}
