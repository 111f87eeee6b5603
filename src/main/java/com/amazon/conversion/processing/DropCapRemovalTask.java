/*
 * Strips drop-cap styling from spans flagged with a dropcap attribute whose nearest epub:type
 * ancestor maps to a known semantic, and deletes the blank text nodes that directly follow each
 * such span. Nothing runs unless EpubHtmlProcessor reports template meta in the document. The
 * NodeTraversor pass rewrites each span's style in place but only collects the whitespace nodes.
 * removeNodes deletes them afterwards, so the sibling chains the pass reads stay intact during the
 * walk.
 */
package com.amazon.conversion.processing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import com.amazon.docx.postprocess.EpubHtmlProcessor;
import com.amazon.template.convert.Semantics;
import com.amazon.util.inline.InlineStyle;

public class DropCapRemovalTask extends PostProcessTask {

	private static final Logger LOG = LogManager.getLogger(DropCapRemovalTask.class);

	public DropCapRemovalTask(Document document, String writingMode, String language2, String label, String filePath) {
		super(document, writingMode, language2, label, filePath);
	}

	/**
	 * Property names passed to InlineStyle.extractStyle; filled once by the static block below.
	 */
	private static final Set<String> DROP_CAP_STYLE_PROPERTIES = new HashSet<String>();
	
	static {
		DROP_CAP_STYLE_PROPERTIES.add("float");
		DROP_CAP_STYLE_PROPERTIES.add("vertical-align");
		DROP_CAP_STYLE_PROPERTIES.add("line-height");
		DROP_CAP_STYLE_PROPERTIES.add("font-size");
	}

	@Override
	public void getWidth() {
		if (!EpubHtmlProcessor.hasTemplateMeta(document)) {
			return;
		}

		final List<Node> nodesToRemove = new ArrayList<Node>();
		collectDropCapWhitespace(nodesToRemove);
		try {
			removeNodes(nodesToRemove);
		} catch (Exception e) {
			LOG.warn("Exception occured while removing drop-caps for document." + e.toString());
		}
	}

	/**
	 * Traverse the DOM, record spans possible having drop cap styling which follows with white space
	 * @param nodesToRemove
	 */
	private void collectDropCapWhitespace(final List<Node> nodesToRemove) {
		NodeTraversor.traverse(new NodeVisitor() {
			public void head(Node node, int depth) {
				if ("span".equalsIgnoreCase(node.nodeName()) && node.hasAttr("dropcap")) {
					if (DropCapRemovalTask.isInEpubTypedElement(node)) {
						InlineStyle inlineStyle = new InlineStyle(node);
						// A style failure on one span is logged and skipped; its trailing
						// whitespace is still collected.
						try {
							Map<String, String> props = inlineStyle.extractStyle(DROP_CAP_STYLE_PROPERTIES);
							inlineStyle.writeStyleAttribute((Element) node, "style", props);
						} catch (Exception e) {
							LOG.warn("Exception occured while removing drop-caps for document." + e.toString());
						}
						// For a span followed by a space node, a newline node and then text x,
						// both blank nodes are collected and the loop stops at x; an element
						// sibling ends the loop at once.
						for (Node whitespaceNode = node.nextSibling(); whitespaceNode instanceof TextNode; whitespaceNode = whitespaceNode.nextSibling()) {
							TextNode textNode = (TextNode) whitespaceNode;
							if (textNode.isBlank()) {
								nodesToRemove.add(whitespaceNode);
							} else {
								break;
							}
						}
					}
				}
			}

			public void tail(Node node, int depth) {
			}
		}, document);
	}

	private static void removeNodes(List<Node> nodes) {
		if (nodes == null) {
			return;
		}
		
		for (Node node : nodes) {
			node.remove();
		}
	}
	
	/**
	 * Check whether a node is in an element with a valid epub:type.
	 * The nearest ancestor carrying an epub:type attribute is checked.
	 * @param node the span
	 * @return true if it resides in an epub:type node.
	 */
	public static boolean isInEpubTypedElement(Node node) {
		if (node == null) {
			return false;
		}
		
		// Starts at the parent, so the span's own epub:type is ignored, and only the nearest
		// ancestor carrying the attribute is tested.
		Node current = node.parent();
		while (current != null && !current.hasAttr("epub:type")) {
			current = current.parent();
		}
		
		if (current != null) {
			return (Semantics.findSemanticByEpubType(current.attr("epub:type")) != null);
		}
		
		return false;
    
	}
}
