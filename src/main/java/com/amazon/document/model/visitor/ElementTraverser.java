/*
 * Runs the same traversal as ContentTraverser, built from a ContentNode, which the super call
 * requires to be a Container2.
 */
package com.amazon.document.model.visitor;

import com.amazon.reflow.layout.ContentNode;

public class ElementTraverser extends ContentTraverser implements Visitable
{
    public ElementTraverser(final ContentNode aTextHolder,
                            VisitedRegistry aVisited)
    {
        super(aTextHolder, aVisited);
    }
}
