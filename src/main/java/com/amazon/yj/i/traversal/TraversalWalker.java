package com.amazon.yj.i.traversal;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.render.context.RenderContext;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles walking a tree, passing events to a list of TraversalListener instances.
 *
 */
public class TraversalWalker {

    private final RenderContext walker;

    public TraversalWalker(final RenderContext renderContext) {


        walker = renderContext;
    }


    /**
     * Walks through the the element tree for a particular parent content node.
     *
     * @param contentNode the node to be walked
     * @param traversalListeners A list of listeners in order of processing.
     * @throws CheckedLoggingException
     */
    public void walk(final ContentNode contentNode, final List<TraversalListener> traversalListeners) throws CheckedLoggingException {
        for (final TraversalListener traversalListener : traversalListeners) {
            traversalListener.reset();
        }
        walkChildren(contentNode, true, traversalListeners);

        // Re-wire the generated list elements to the next available containers in the document. Do this once
        // after we've looked at ALL the document elements rather than applying on the fly to each.
        for (final TraversalListener traversalListener : traversalListeners) {
            traversalListener.flush(walker.getAccessor());
        }
    }

    /**
     * Walks through the the element tree for a particular parent content node.
     *
     * @param parent container element to scan.
     * @param lastLevel Last hierarchy level.
     * @param traversalListeners
     * @throws CheckedLoggingException
     */
    private void walkChildren(final Container2 parent, final boolean lastLevel, final List<TraversalListener> traversalListeners) throws CheckedLoggingException {

    	 int position = 0;
         final int totalChildren = parent.getChildCount();
         final List<Container2> parentChildren1 = parent.getChildren();
         final List<Container2> immutableParentChildren1 = new ArrayList<Container2>(parentChildren1);

         for (Container2 child: immutableParentChildren1) {
             final boolean last = (++position) == totalChildren;
             boolean first  = position == 1;
             final TraversalContext ctx = new TraversalContext(child, parent, last, first, lastLevel);

             visitElement(ctx, traversalListeners);

         }
     }

    /**
     * Visits an element.
     * @param ctx traversal context being visited.
     * @param traversalListeners
     * @throws CheckedLoggingException
     */
    private void visitElement(final TraversalContext ctx, final List<TraversalListener> traversalListeners) throws CheckedLoggingException {

        final Container2 element = ctx.getElement();
               for (final TraversalListener traversalListener : traversalListeners) {
                   traversalListener.beforeElement(ctx, walker.getYjDoc(), walker.getAccessor(), walker.getContainer());
               }

        if ((element.getContentKind() == ContentKind.CONTENT_LIST) && (element.getElementType() != ElementType2.IMAGE )) {

        // Drill down in order to be agnostic about the depth
        // of container represents a block

        for (final TraversalListener traversalListener : traversalListeners) {
            traversalListener.beforeChildren(ctx, walker.getYjDoc(), walker.getAccessor(), walker.getContainer());
            }
            walkChildren(element, false, traversalListeners);

            for (final TraversalListener traversalListener : traversalListeners) {
                traversalListener.afterChildren(ctx, walker.getYjDoc(), walker.getAccessor(), walker.getContainer());
            }
    }
    }

}
