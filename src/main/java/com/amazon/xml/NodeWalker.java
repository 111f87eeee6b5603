package com.amazon.xml;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A XML Node tree walker. 
 * 
 * Create this object with a XML doc, add visitors to it with addVisitor(),
 * then call walk() to go through the doc's node tree.
 */
public class NodeWalker
{
    // The visitors that are given each element node.
    private List<NodeVisitor2> visitors;
    // The doc that is walked.
    private final Document document;

    /**
     * Visitors are called in the order they were added.
     */
    public NodeWalker(Document document) 
    {
		this.document = document;
		this.visitors = new ArrayList<NodeVisitor2>();
	}

	public void addVisitor(final NodeVisitor2 visitor)
    {
        // Null visitors are silently dropped, so dispatch never meets a null.
        if(visitor == null) { return; }
        
        this.visitors.add(visitor);
    }
    
    
    private void dispatch(final Node n)
    {
        // Text, comment and other non-element nodes are still queued for their children, but are
        // not sent to visitors.
        if(n.getNodeType() == Node.ELEMENT_NODE) {
            for (NodeVisitor2 vstr : visitors) {
                vstr.visit(n);
            }
        }
        
    }
        
        
   /**
    * Walks breadth-first through all the child nodes, dispatching element nodes to the visitors.
    * @return false if an exception occurred while walking, true otherwise
    */
    public boolean walk()
	{
		// Any exception from a visitor stops the walk halfway and is swallowed; visits made before
		// it are not undone.
		try
		{
	        // Walk over the document, starting at the root element.
	        Element root = document.getDocumentElement();
	        
	        Queue<Node> queue = new LinkedList<Node>();
	        // A document with no root element adds null here, and the resulting exception makes
	        // walk return false.
	        queue.add(root);
	        
	        while(!queue.isEmpty()){
	            // Get the node.
	            Node n = queue.remove();
	            
	            // Dispatch to the visitors.
	            dispatch(n);
	            
	            // Now add the children to the queue.
	            NodeList nl = n.getChildNodes();
	            for(int i=0; i<nl.getLength(); i++){
	                queue.add(nl.item(i));
	            }
	        }
	        
	        return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
}
