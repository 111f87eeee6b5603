package com.amazon.conversion.processing;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

/**
* Collates adjacent SPAN elements which have identical attributes
* into the same element.
*/
public class TextCombineTask extends PostProcessTask {

 public TextCombineTask(Document document,  String writingMode, String language2, String label, String filePath) {
	super(document, writingMode, language2, label, filePath);
 }

 /**
  * Spans carrying -webkit-text-combine:horizontal are kept separate only in vertical writing
  * modes.
  */
 @Override
 public void getWidth() {
	// create the visitor
	TextCombineVisitor combiner = new TextCombineVisitor(document, getHeight());
	// traverse the dom
	combiner.traverse(document);
 }

	/**
	 * A node visitor that traverses the DOM and
	 * merges adjacent SPAN elements containing similar styling.
	 */
	private static class TextCombineVisitor implements NodeVisitor {
		
	    /**
	     * Traversal ends when the walk climbs back to this node.
	     */
	    private final Node root;
	    private Node current;
	    private final List<Node> group;
	    private final boolean honorCombine;

	    public TextCombineVisitor(Node root, boolean honorCombine) {
	        this.root = root;
	        this.current = null;
	        this.group = new ArrayList<Node>();
	        this.honorCombine = honorCombine;
	    }

	    public void head(Node node, int depth) {
	        
	    }

	    public void tail(Node node, int depth) {
	        // Any group still open when the html element closes is flushed so the last run is
	        // merged.
	        if ("html".equals(node.nodeName()) && group.size() > 0) {
	            flushGroup();
	            group.clear();
	        }
	    }
	
	    private boolean hasTextCombine(Node node) {
	        if (node.hasAttr("style") && node.attr("style").contains("-webkit-text-combine:horizontal;")) {
	            return true;
	        }
	        return false;
	    }

	    private boolean canCombine(Node node, Node other) {
	        Attributes nodeAttrs = node.attributes();
	        Attributes otherAttrs = other.attributes();
	        
	        if (this.honorCombine && (hasTextCombine(node) || hasTextCombine(other))) {
	        	return false;
	        }

	        // Merging needs identical attributes, the same parent and that other immediately
	        // follows node; text or elements between spans break the run.
	        return nodeAttrs.equals(otherAttrs)
	                && node.parent().equals(other.parent())
	                && node.nextSibling().equals(other);
	    }

	    /**
	     * Moves the children of every grouped span, in order, into the last span of the group and
	     * removes the emptied spans, so the last span survives.
	     */
	    public void flushGroup() {
	        Element lastNode;
	        
	        // Walks backwards and prepends each child, which keeps the original text order:
	        // [A,B,C] becomes C holding A's, B's then C's children.
	        for (int i = group.size() - 2; i >= 0; i--) {
	            Node node = group.get(i);
	            for (int j = node.childNodes().size() - 1; j >= 0; j--) {
	                lastNode = (Element)group.get(group.size() - 1);
	                lastNode.prependChild(node.childNode(j));
	            }
	            node.remove();
	        }
	        
	        group.clear();
	    }

	    private boolean addToGroup(Node node) {
	        if (group.size() == 0) {
	            group.add(node);
	            return true;
	        }
	        Node lastNode = group.get(group.size() - 1);
	        if (canCombine(lastNode, node)) {
	            group.add(node);
	            return true;
	        }
	        return false;
	    }

	    /**
	     * Gathers consecutive mergeable sibling spans starting at startNode and returns the last
	     * span reached, where traversal continues.
	     */
	    private Node collectSpanRun(Node startNode) {
	        Node node = startNode;
	        current = startNode;
	        while (node != null) {
	            // If the node is not a span, flush anything currently
	            // being tracked in our group, then bail out
	            if (!"span".equals(node.nodeName())) {
	                flushGroup();
	                break;
	            }
	            
	            // If we can't add this node to the group, flush what we've
	            // currently collected, keep the last collected node in the group, and bail
	            if (!addToGroup(node)) {
	                flushGroup();
	                // The last merged span is reseeded as the group's first member, so a
	                // non-matching span can still start a new run after it.
	                group.add(current);
	                break;
	            }
	            
	            current = node;
	            node = node.nextSibling();
	        }
	        
	        return current;
	    }

	    public void traverse(Node node) {
	        
	        while (node != null) {
	            head(node, /*depth*/0);

	            if ("span".equals(node.nodeName())) {
	                // Collapse a run of SPANS, returning the last span of the run
	                node = collectSpanRun(node);
	            }
	            
	            // After a run, traversal descends into the surviving span's children, which can
	            // hold nested spans to merge.
	            if (node.childNodes().size() > 0) {
	                node = node.childNode(0);
	                continue;
	            }

	            // Move up until we hit the root or an ancestor that has a
	            // next sibling
	            while (node != root && node.nextSibling() == null) {
	                tail(node, /*depth*/0);
	                node = node.parent();
	            }
	            tail(node, /*depth*/0);
	            if (node == root) {
	                break;
	            }
	            node = node.nextSibling();
	        }
	    }
	}
}
