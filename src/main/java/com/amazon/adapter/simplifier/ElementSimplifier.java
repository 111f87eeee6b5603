/*
 * Simplifies each styled node using the layout that SimplifiedNodeCache stored for it, so the
 * cache must process a node first or the lookup yields null. The layout, DOM node and render
 * context go to SimplifierFactory, and the PostProcessor it returns transforms the DOM node.
 */
package com.amazon.adapter.simplifier;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.LayoutAttributes;
import com.amazon.adapter.render.RenderContext;
import com.amazon.adapter.render.StyleProcessor;
import com.amazon.adapter.contentsimplifier.PostProcessor;
import com.amazon.adapter.contentsimplifier.SimplifierFactory;
import com.amazon.adapter.contentsimplifier.SimplifierInput;
import com.amazon.error.CheckedLoggingException;

public class ElementSimplifier implements StyleProcessor {

    private final SimplifiedNodeCache cache;
    private final RenderContext renderContext;

    public ElementSimplifier(final SimplifiedNodeCache cache, final RenderContext renderContext) {
        super();
        this.renderContext = renderContext;
        this.cache = cache;
    }

    @Override
    public void apply(final StyledNode node) throws CheckedLoggingException {
        // Null when the cache entry for the node's display type has failed, the node lacks
        // amzn-node-id, or no layout was found; it is passed on even then.
        final LayoutAttributes layoutAttrs = cache.getCachedNode(node);

        SimplifierInput input = new SimplifierInput(node.getNode(), layoutAttrs, renderContext);
        final PostProcessor postProcessor = SimplifierFactory.create(input);
        // A null factory result means no simplifier applies, so the node is left as it is.
        if (postProcessor == null) {
            return;
        }

        postProcessor.transform(node.getNode());
    }

    @Override
    public void beforeChildren(final StyledNode node) throws CheckedLoggingException {
        // No action required.
    }

    @Override
    public void afterChildren(final StyledNode node) throws CheckedLoggingException {
        // No action required.
    }
}
