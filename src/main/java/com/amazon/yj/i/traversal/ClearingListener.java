package com.amazon.yj.i.traversal;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.optimiser.ContainerRemapper;

/**
 * Listener for use with three level structures in which the data is carried on the third level.
 * Used for formats where empty first and second level containers have no meaning and may be discarded.
 *
 *
 */
public class ClearingListener extends BufferingListener {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleElement(final Container2 element, final DocumentModel documentModel, final ContainerRemapper remapper, final StyleCacheManager styleCacheManager)
            throws CheckedLoggingException {
        pendingPairs.clear();
    }
}
