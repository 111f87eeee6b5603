package com.amazon.conversion.processing;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

import com.amazon.dom.traversal.NodeTraversor2;
import com.amazon.lang.LanguageGroups;

/**
 * Sets dir="rtl" on paragraphs whose span children are all rtl, and splits
 * spans at each '/' so that the slash sits in its own span with dir="ltr".
 */
public class ArabicPostProcessTask extends PostProcessTask {

	public ArabicPostProcessTask(Document document, String writingMode, String language2, String label, String filePath) {
		super(document, writingMode, language2, label, filePath);
	}

	/**
	 * Runs only for languages in the second language group; other documents are left untouched.
	 */
	@Override
	public void getWidth() {
		if (LanguageGroups.isInSecondGroup(language2)) {
			DirectionPropagationVisitor directionPropagator = new DirectionPropagationVisitor(document);
			// Direction is propagated before slash splitting, so the split-off spans do not affect
			// which paragraphs get marked rtl.
			directionPropagator.propagateDirection(document);
			List<Node> spansWithSlash = new ArrayList<Node>();
			String SLASH = "/";
			// Spans are only collected during traversal and split afterwards, because inserting
			// siblings while traversing would disturb the walk.
			SlashSplitVisitor slashSplitVisitor = new SlashSplitVisitor(spansWithSlash);
			NodeTraversor2 slashTraverser = new NodeTraversor2(slashSplitVisitor);
			slashTraverser.traverse(document);
			// Each collected span is split into text, slash and remainder spans; the slash span
			// gets dir="ltr".
			for (Node node : spansWithSlash) {
				slashSplitVisitor.splitTextAtSlash(node, SLASH);
			}
			// The list is local, so clearing it only releases references once the splits are done.
			spansWithSlash.clear();
		}
	}

    /**
     * Visitor that propagates the direction from righttoleft spans to their parent
     * element.
     *
     */
    private static class DirectionPropagationVisitor implements NodeVisitor {
    	
    	private final Node root;
    	
    	/**
    	 * Constructor.
    	 * @param root the root node for this visitor.
    	 */
    	public DirectionPropagationVisitor(Node root) {
    		// The walk in propagateDirection stops on returning to this node; it must be the node
    		// the walk starts from.
    		this.root = root;
    	}
    	
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void head(Node node, int depth) {
			// ignore node
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void tail(Node node, int depth) {
			// ignore node
		}
		
		/**
		 * Marks a paragraph rtl if its dir attribute is empty.
		 * @param node the parent node.
		 */
		private void markParentRtl(Node node) {
			// get the dir attribute
			String dirAttr = node.attr("dir");
			
			// if dir is empty and the node is a paragraph, set its direction to rtl.
			if (dirAttr != null && dirAttr.equals("") && node.nodeName().equals("p")) {
				// mark it 
				node.attr("dir", "rtl");
			}
		}
		
		/**
		 * Determines whether the node and all its following siblings have direction rtl.
		 * @param node - a node.
		 */
		private boolean allSiblingsRtl(Node node) {
			Node current = node;
			boolean result = true;
			// A parent with [rtl, rtl] spans yields true, [rtl, ltr] yields false.
	    	// Only this node and the ones after it are checked, not earlier siblings.
	    	while (current != null) {
				String dirAttrValue = current.attr("dir");
				if (null == dirAttrValue || !dirAttrValue.equals("rtl")) {
					// true only if all siblings are rtl.
					result = false;
					break;
				}
				current = current.nextSibling();	    		
	    	}
	    	return result;
		}
		
		/**
		 * Propagates the direction from the span elements to the parent elements while doing a depth first search for all
		 * span elements.
		 * @param node the root from where to traverse. 
		 */
		public void propagateDirection(Node node) {
			
	    	// Iterative depth-first walk over the whole subtree, so deep documents cannot overflow
	    	// the stack.
	    	while (node != null) {
	    		
				// Each span checks all children of its parent from the first one, so the parent is
				// marked only when every sibling is rtl.
				if (node.nodeName().equals("span")) {
					if (allSiblingsRtl(node.parent().childNode(0))) {
						markParentRtl(node.parent());
					}
	    		}
				
	    		/* traversal */
	    		
	    		if (node.childNodes().size() > 0) {
	    			node = node.childNode(0);
	    			continue;
	    		}
	    		// Move up until we hit the root or an ancestor that has a 
	    		// next sibling
	    		while (node != root && node.nextSibling() == null) {
	    			node = node.parent();
	    		}
	    		if (node == root) {
	    			break;
	    		}
	    		node = node.nextSibling();
	    	}
	    	
		}
    	
    }
    
    /**
     * Visitor that collects the spans whose text contains a '/', and splits them at each slash.
     *
     */
    private static class SlashSplitVisitor implements NodeVisitor {
    	
    	private final List<Node> spans;
    	
    	/**
    	 * Constructor.
    	 * @param spans the list that receives the spans containing a slash.
    	 */
    	public SlashSplitVisitor(List<Node> spans) {
    		this.spans = spans;
    	}
    	
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void head(Node node, int depth) {
			// Only span elements are collected; slashes in other elements are left alone.
			if (node.nodeName().equals("span")) {
				// collect the span if its text contains a slash
				if (containsSlash(node)) {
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
		 * Tests whether the node being processed contains a '/' char
		 * in the text of the node.
		 */
		private boolean containsSlash(Node node) {
			if (! (node instanceof TextNode)) {
				String text = ((Element)node).text().toString();
				if (-1 != text.indexOf("/")) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Splits a span node at every slash found.
		 * @param node the span node to split. 
		 * @param separatorPrefix the separator prefix.
		 */
		private void splitTextAtSlash(Node node, String separatorPrefix) {
			if (! (node instanceof TextNode)) {
				// Spans with child elements are skipped, because resetting their text would
				// discard those children.
				if (((Element) node).children().size() > 0) {// just check and return without handling it , we are handling only the span
					return;
				}
				String wholeText = ((Element) node).text().toString();
				// check for the slash and return if not found  in the node's text
				int slashIndex = wholeText.indexOf(separatorPrefix);
				// Stays 0 because wholeText is cut to the part after each slash, so indexes always
				// count from the start of the remaining text.
				int prevSlashIndex = 0;
				String subStr = "";
				while( -1 != slashIndex) {
					// For "a/b", the original span keeps "a", a clone holds "/" with dir="ltr",
					// and a second clone holds "b".
					subStr = wholeText.substring(prevSlashIndex, slashIndex);
					((Element) node).text(subStr);					//update span with the text before the '/'
					subStr = wholeText.substring(slashIndex, slashIndex + 1);
					
					// create a node , with slash text and dir="ltr" and append to existing node 
					Node newNode = node.clone();
					((Element) newNode).text(subStr);
					newNode.attr("dir", "ltr");
					node.after(newNode);
					
					// update the wholeText to the part after the slash
					wholeText = wholeText.substring( slashIndex + 1, wholeText.length());
					// create new span node and append to existing parent child
					Node newNode2 = node.clone();
					((Element) newNode2).text(wholeText);
					// The remainder clone becomes the node for the next round, so "a/b/c" gives
					// a,/,b,/,c across five spans.
					newNode.after(newNode2);
					// set node = new created child node to check if '/' is there in this span
					node = newNode2;					
					// now get slash index for new node
					slashIndex = wholeText.indexOf(separatorPrefix);
				}
			}
		}
		

    }
}
