/*
 * One processing step over a document's container nodes, given the style cache, container mapping
 * and run mode. It returns a StyleState that callers can read values from; LayoutStep and
 * PageCounter implement it.
 */
package com.amazon.yj.v.stage;

import com.amazon.error.CheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.view.style.ContainerNodes;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.view.style.StyleState;

public interface Stage
{
    StyleState execute(ContainerNodes nodes, DocumentModel document,
        StyleCacheManager styleCacheManager, ContainerMapping containerMapping, RunMode runMode)
        throws CheckedLoggingException;
}
