package com.amazon.yj.i.traversal;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.error.CheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.optimiser.ContainerRemapper;

/**
 * Listener that receives events as we walk a Container2 hierarchy.
 *
 * The callbacks are called in this order:
 *
 * <ul>
 *   <li>{@link #beforeElement(TraversalContext, DocumentModel, ContainerRemapper, StyleCacheManager)}</li>
 *   <li>{@link #beforeChildren(TraversalContext, DocumentModel, ContainerRemapper, StyleCacheManager)}</li>
 *   <li>recursively for each child, depth first</li>
 *   <li>{@link #afterChildren(TraversalContext, DocumentModel, ContainerRemapper, StyleCacheManager)}</li>
 * </ul>
 *
 */
public interface TraversalListener {

    /**
     * Called when a page element is visited, before its children.
     *
     * @throws CheckedLoggingException
     */
    void beforeElement(final TraversalContext ctx, final DocumentModel documentModel, final ContainerRemapper remapper, final StyleCacheManager styleCacheManager)
            throws CheckedLoggingException;

    /**
     * Called immediately before we traverse the children of the element.
     */
    void beforeChildren(TraversalContext ctx,  final DocumentModel documentModel, final ContainerRemapper remapper, final StyleCacheManager styleCacheManager);

    /**
     * Called after the children of the element have been traversed.
     */
    void afterChildren(TraversalContext ctx,  final DocumentModel documentModel, final ContainerRemapper remapper, final StyleCacheManager styleCacheManager);

    /**
     * Resets this listener in preparation for a fresh traversal.
     */
    void reset();

    /**
     * Flushes anything this listener still holds after the traversal.
     * @param remapper remapper used for the remaining containers.
     *
     * @throws CheckedLoggingException 
     */
    void flush(ContainerRemapper remapper) throws CheckedLoggingException;
}
