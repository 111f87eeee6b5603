package com.amazon.conversion.processing;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

import com.amazon.dom.traversal.NodeTraversor2;
import com.amazon.lang.LanguageGroups;

/**
 * Removes SPAN elements without text which occur directly under a parent
 * SPAN element.
 */
public class RemoveEmptySpanTask extends PostProcessTask {
		 
	public RemoveEmptySpanTask(Document document,  String writingMode, String language2, String label, String filePath) {
		super(document, writingMode,  language2,  label,  filePath);
	}

	@Override
	public void getWidth() {
			/* only perform this operation on documents whose language
			 * belongs to the second language group
			 */
			 
			if (LanguageGroups.isInSecondGroup(language2)) {
				// Spans are collected first and removed after traversal so removal cannot disturb
				// the walk.
				List<Node> emptySpans = new ArrayList<Node>();
				EmptySpanVisitor emptyVisitor = new EmptySpanVisitor(document, emptySpans);
		        NodeTraversor2 emptyTraverser = new NodeTraversor2(emptyVisitor);
		        emptyTraverser.traverse(document);
		        for (Node span: emptySpans) {
		        	span.remove();
		        }
			}
	}
		 
	 /**
     * Visitor that collects the empty spans nested directly in another span.
     *
     */
    private static class EmptySpanVisitor implements NodeVisitor {
    	
    	private final List<Node> spans;
    	
    	/**
    	 * Constructor.
    	 * @param root the root node for this visitor.
    	 * @param spans the list that receives the empty spans.
    	 */
    	public EmptySpanVisitor(Node root, List<Node> spans) {
    		this.spans = spans;
    	}
    	
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void head(Node node, int depth) {
			if (node.nodeName().equals("span")) {
				// collect the span if it is empty and nested in another span
				if (isEmptySpan(node)) {
					spans.add(node);
				}
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void tail(Node node, int depth) {
			// ignore
		}

		/**
		 * Tests whether the node has a span parent and contains no text.
		 */
		private boolean isEmptySpan(Node node) {
			// check the parent of this node
			if (node.parent().nodeName().equals("span")) {
				// check whether it contains text
				String text = ((Element)node).text().toString();
				if(text == null || text.equals("")) {
					return true;
				}
			}
			return false;
		}
    }
 }
