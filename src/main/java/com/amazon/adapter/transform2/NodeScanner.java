/*
 * Walks a styled node and all its descendants depth-first, counting image elements, anchor
 * elements and the trimmed length of non-blank text. The counters start at zero and are filled
 * only by scan, so hasText, hasImages, hasFlagged and the getters report zeros until scan has run.
 * Calling scan a second time adds to the existing totals.
 */
package com.amazon.adapter.transform2;

import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

import annotation.Accessor;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeScanner 
{    
    private final StyledNode node;
    
    /*
     * Counts gathered over the node and its descendants.
     */
    private int imageCount;
    private int textLength;
    private int flaggedCount;
    
    NodeScanner(final StyledNode node)
    {
        this.node = node;
        this.imageCount = 0;
        this.textLength = 0;
        this.flaggedCount = 0;
    }
    
    public void scan() throws CheckedLoggingException
    {
        scanNode(this.node);
    }
    
    private void scanChildren(NodeList children)
    {
        for (int childIndex = 0; childIndex < children.getLength(); childIndex++)
        { 
            final StyledNode childNode = new StyledNode(children.item(childIndex));
            scanNode(childNode);
        } 
    }
    
    private void scanNode(StyledNode node)
    {
        // Only element and text nodes are counted; comments and other node types are skipped. The
        // start node itself counts if it is an image or anchor.
        if (node.getNode().getNodeType() == Node.ELEMENT_NODE)
        {
            countMarkers(node);
            scanChildren(node.getNode().getChildNodes());
        }
        
        if (node.getNode().getNodeType() == Node.TEXT_NODE)
        {
            countText(node);
        } 
    }
    
    private void countText(StyledNode node)
    { 
        final String text = node.getText();
        if (text == null || text.trim().length() == 0)
        {
            return;
        }
        
        // Only the trimmed length counts, so "  ab c " adds 4 and whitespace-only text adds
        // nothing.
        textLength += text.trim().length();
    }

    private void countMarkers(StyledNode node)
    {
        // The two checks are independent, so an element that matches both adds to both counts.
        if (HtmlStyles.isImage(node))
        {
            imageCount++;
        } 

        if (HtmlStyles.isAnchor(node))
        {
            flaggedCount++;
        }
        
    }
    
    public boolean hasText()
    { 
        return textLength != 0;
    }
    
    public boolean hasFlagged()
    { 
        return flaggedCount != 0;
    }
    
    public boolean hasImages()
    { 
        return imageCount != 0;
    }
    
    
    @Accessor
    public int getImageCount() 
    {
        return imageCount;
    }

    
    @Accessor
    public int getTextLength() 
    {
        return textLength;
    }


    @Accessor
    public int getFlaggedCount() 
    {
        return flaggedCount;
    }
}
