package com.amazon.adapter.render.contentsimplifier.split;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.amazon.adapter.contentsimplifier.ElementState;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * I help to split a nested HTML hierarchy into a set
 * of non-nested hierarchies over a parallel set
 * of block elements
 */
public class ContentSplitter {
    static private final Set<String> LEFT_SIDE_PROPERTIES = new HashSet<String>() {
        {
            add("margin-left");
            add("padding-left");
            add("border-left-style");
            add("border-left-color");
            add("border-left-width");
        }
    };
    
    static private final Set<String> RIGHT_SIDE_PROPERTIES = new HashSet<String>() {
        {
            add("margin-right");
            add("padding-right");
            add("border-right-style");
            add("border-right-color");
            add("border-right-width");
        }
    };
    

    private List<ElementState> parts;
    private List<Node> pendingNodes;
    private Element element;    
    private boolean empty;
    private boolean trailing;
    private boolean marked;

    public ContentSplitter(Element element) {
        this.element = element;
        parts = new ArrayList<>();
        pendingNodes = new ArrayList<>();
        empty = false;
        marked = false;
    }

    /**
     * Splits this element's children into parts, one per break point along the path in ids. The
     * list is consumed as the recursion descends: ids.get(0) is the next node id on the path, and
     * matched ids are removed, so the caller's list changes. With no ids left, a single deep clone
     * is returned and nothing is marked.
     */
    public List<ElementState> split(List<String> ids) throws CheckedLoggingException {

        if (ids.size() == 0)
            return Arrays.asList(new ElementState[] { new ElementState((Element) this.element.cloneNode(true), false)});

        NodeList children = element.getChildNodes();
        for (int i=0; i<children.getLength(); i++) {            
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                addPending(child);
                continue;
            }

            Element childElement = (Element) child;
            String id = childElement.getAttribute("amzn-node-id");

            // Only the first remaining id is compared, so the path must be listed outermost first.
            // A child without an amzn-node-id never matches.
            if (!StringUtils.isBlank(id) && ids.size() > 0 && ids.get(0).equals(id))
            {
                //we hit deeper means, there is something the break within this, Start need to break the content
                if (ids.size() > 1) 
                {
                    // A deeper id still follows, so everything queued before this child is closed
                    // off as its own part before the split inside the child starts.
                    flushPending();

                    if (parts.size() == 0)
                        empty = true;

                    marked = true;
                    // Removing by value drops the first equal entry, which is the head just
                    // matched.
                    ids.remove(id);

                } 
                else // we hit the last ID 
                {
                    //there is no marker, so we can cut this off
                    if (StringUtils.isBlank(childElement.getAttribute("amzn-marker"))) 
                    {
                        // The last id without a marker ends the path but stays in the list, so it
                        // can still match in the recursive call below.
                        marked = true;
                    } 
                    else 
                    {
                        flushPending();
                        ids.remove(id);
                    }
                }
            }

            ContentSplitter splitter = new ContentSplitter(childElement);
            // Recursion shares the same ids list, so matches inside the child shorten it for the
            // siblings that follow.
            List<ElementState> childParts = splitter.split(ids);

            // flush this node pending
            if (splitter.isEmpty()) 
            {
                flushPending();

                if (parts.size() == 0)
                    empty = true;
            }

            // we're always appending the first element
            mergeParts(childParts);

            //there are pending elements from the last one, we need to turn on the marked flag for sure
            if (splitter.hasTrailing()) 
            {
                // A child with trailing content marks this splitter. Pending nodes are flushed
                // only when they were already marked before, which keeps two marked runs from
                // ending up in one part.
                boolean trailingMarked = marked;

                marked = true;

                if (trailingMarked)
                    flushPending();
            }   
        }       

        // Anything left over after the last child becomes a part only if it has renderable
        // content. Otherwise it stays pending for the step below.
        flushPending();
        
        if (parts.size() == 0)
        {
            // No part was produced, so the caller gets an unsplit clone. The caller treats this
            // node as empty only when a break point was marked here.
            empty = marked;
            return Arrays.asList(new ElementState[] { new ElementState((Element) this.element.cloneNode(true), false) });
        }


        // We have pending children on this element, set trailing
        // and append them to the last part.
        if (pendingNodes.size() > 0) 
        {
            // Leftover nodes without renderable content are appended to the last part rather than
            // forming a new one. They count as trailing only when a mark is pending.
            trailing = marked;
            Element lastElement = parts.get(parts.size() - 1).getElement();

            // Move the nodes directly to the last part.
            for (Node p : pendingNodes)
                lastElement.appendChild(p);
        }

        trimEdges();

        return parts;
    }

    /**
     * Strip margins, padding and border-XXX on the split edges of the parts.
     * 
     * The first part keeps only its left side, the last part only its
     * right side, and the parts in between keep neither.
     * 
     * @throws CheckedLoggingException
     */
    private void trimEdges() throws CheckedLoggingException {
        // A single part has no split edges, so its box styles stay as they are.
        if (parts.size() <= 1)
            return;

        trimSides(parts.get(0).getElement(), true, false);

        for (int i=1; i<parts.size()-1; i++) {
            trimSides(parts.get(i).getElement(), false, false);
        }

        trimSides(parts.get(parts.size()-1).getElement(), false, true);
    }

    private void trimSides(Element element, boolean cutLeft, boolean cutRight) throws CheckedLoggingException {
        Map<String, String> styles;

        StyledNode styledNode= new StyledNode(element);
        styles = styledNode.getStyleMap();

        // The flags name the side that is kept. For example, the first part gets cutLeft true, so
        // only its right-side properties are removed.
        if (!cutLeft)
            removeKeys(styles, LEFT_SIDE_PROPERTIES);

        if (!cutRight)
            removeKeys(styles, RIGHT_SIDE_PROPERTIES);


        styledNode.applyToElement();
    }
    
    private void removeKeys(Map<String, String> map, Set<String> keys) {
        for (String key : keys)
            map.remove(key);
    }

    /**
     * childParts always has at least one entry, because split never returns an empty list. The
     * first child part joins the current pending run, and each later one starts a new run.
     */
    private void mergeParts(List<ElementState> childParts) throws CheckedLoggingException {
        //add the first
        mergePart(childParts.get(0));

        //only one part
        if (childParts.size() == 1)
            return;

        //more parts, have to merge and marked as there is break happening within this node
        for (int i=1; i<childParts.size(); i++) 
        {
            ElementState part = childParts.get(i);
            // Each further child part closes the run before it, so every piece of the split child
            // lands in a separate part.
            flushPending();

            marked = true;
            mergePart(part);
        }
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean hasTrailing() {
        return trailing;
    }

    /**
     * Turns the queued nodes into a new shallow clone of this element. Runs with no renderable
     * content stay queued, and marked carries over to the next run.
     */
    private void flushPending() throws CheckedLoggingException {
        if (pendingNodes.size() == 0)
            return;

        boolean hasContent = false;

        for (int j=0; j<pendingNodes.size(); j++) {
            StyledNode styledNode = new StyledNode(pendingNodes.get(j));
            if (HtmlStyles.hasRenderableContent(styledNode)) {
                hasContent = true;
                break;
            }
        }

        if (!hasContent)
            return;

        Element newPart = (Element) element.cloneNode(false);

        if (parts.size() > 0) {
            // Only the first part keeps id and amzn-node-id, so the ids are not repeated across
            // parts.
            newPart.removeAttribute("id");
            newPart.removeAttribute("amzn-node-id");
        }

        // Move the pending nodes into the new part
        for (int i=0; i<pendingNodes.size(); i++)
            newPart.appendChild(pendingNodes.get(i));

        parts.add(new ElementState(newPart, marked));

        // Reset for next span
        pendingNodes.clear();
        marked = false;
    }

    // Queue a child part and carry over its marked state
    private void mergePart(ElementState part) {
        addPending(part.getElement());

        // A marked child part marks the whole run it joins.
        marked = marked || part.isEnabled();
    }

    private void addPending(Node child) {
        // Deep clones are queued, so the source tree is never moved or changed.
        pendingNodes.add(child.cloneNode(true));
    }
}
