/*
 * Only when language2 is "JA", removes the run of nodes at the end of the document that hold
 * nothing but whitespace or &nbsp; text. A visitor adds nodes in traversal order to a shared list
 * and empties the list on meeting real text or a self-closing element. After the walk, the list
 * holds just the trailing empty nodes, which are then removed.
 */
package com.amazon.conversion.processing;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

import com.amazon.dom.traversal.NodeTraversor2;
import com.amazon.util.inline.Metric.MetricType;

public class LastEmptyParagraphRemover extends PostProcessTask {
	
	private static final Logger log = LogManager.getLogger(LastEmptyParagraphRemover.class);
	

	public LastEmptyParagraphRemover(Document document, String type, String language, String label, String filebase)
	{
		super (document, type, language, label, filebase);
	}

	@Override
	public void getWidth()
	{
		if (!"JA".equals(language2))
		{
			return;
		}
		
		List<Node> toRemove = new ArrayList<Node>();
		/*
		 * Gather all trailing empty nodes
		 */
		new NodeTraversor2(new EmptyTailCollector(document, toRemove))
								.traverse(document);
				
		/*
		 * Remove.
		 */
		boolean logged = false;
		// The metric is added at most once, and only when an element, not just a text node, is
		// among the removed nodes.
		for (Node n : toRemove)
		{
			if (!logged && !(n instanceof TextNode))
			{
				log.info("Atleast one tag with empty text is present at the end and has been removed now");
				
				metrics.addMetric( metricName(), "RemovedEmptyTags"
						,  1             // count
						,  null
						,  MetricType.COUNT_METRIC
				);
				
				logged = true;
			}
			
			n.remove();
		}
	}
	
	private String metricName()
	{
		return "RemoveLastEmptyParagraph";
	}
	
	private static class EmptyTailCollector implements NodeVisitor 
	{
		private final Element root;
		private final List<Node> collected;

		public EmptyTailCollector (final Element root, final List<Node> collected)
		{
			this.root = root;
			this.collected = collected;
		}
		
		@Override
		public void head (Node node, int depth)
		{
			// The node is added before the checks, so a content node clears itself along with
			// everything before it. For <p>Hi</p><p> </p>, the list ends as the second p and its
			// blank text.
			collected.add(node);
			
			if (node instanceof TextNode)
			{
				if (!isBlankHtml(((TextNode) node).outerHtml()))
				{
					collected.clear();
				}
			}
			else if (node instanceof Element)
			{
				if (((Element) node).tag().isSelfClosing())
				{
					collected.clear();
				}
			}
		}

		private static boolean isBlankHtml (final String html)
		{
			// &nbsp; entities count as blank, so a paragraph holding only &nbsp; is still trailing
			// empty.
			return StringUtils.isBlank(html.replaceAll("&nbsp;", ""));
		}

		@Override
		public void tail (Node node, int depth)
		{
		}

		
	}// end of EmptyTailCollector
	
}
