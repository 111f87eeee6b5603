package com.amazon.yj.i.traversal;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.error.CheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.optimiser.ContainerRemapper;

/**
 * Base class for all Traversal listeners to simplify implementation of specific needs. This allows us to be pick and choose
 * which methods are called - often we don't care about all of them.
 *
 */
public abstract class AbstractTraversalListener implements TraversalListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeElement(final TraversalContext ctx, final DocumentModel documentModel, final ContainerRemapper remapper, final StyleCacheManager styleCacheManager)
            throws CheckedLoggingException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeChildren(final TraversalContext ctx, final DocumentModel documentModel, final ContainerRemapper remapper, final StyleCacheManager styleCacheManager) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterChildren(final TraversalContext ctx, final DocumentModel documentModel, final ContainerRemapper remapper, final StyleCacheManager styleCacheManager) {
        // Empty.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Empty.
    }

    /**
     * {@inheritDoc}
     */
    public void flush(final ContainerRemapper remapper) throws CheckedLoggingException {
    }
}
