/*
 * Stage that builds a text content optimiser from the nodes' first entry, depth and settings, and
 * reports one less than its size as the state value. When no optimiser is created, the state is
 * returned without a value being set.
 */
package com.amazon.yj.v.optimiser;

import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.view.style.ContainerNodes;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.view.style.StyleState;
import com.amazon.yj.v.stage.Sized;
import com.amazon.yj.v.stage.Stage;
import com.amazon.yj.optimiser.OptimiserContext;

public class PageCounter implements Stage
{
    public PageCounter() {
    }

    @Override
    public StyleState execute(ContainerNodes nodes, DocumentModel document,
        StyleCacheManager styleCacheManager, ContainerMapping containerMapping, RunMode runMode) {
        StyleState state = new StyleState();

        OptimiserContext context =
            new OptimiserContext(containerMapping, document, styleCacheManager, runMode);
        Sized optimiser = com.amazon.yj.optimiser.OptimiserFactory.createTextContentOptimiser(nodes.getFirst(),
            nodes.getDepth(), nodes.getSettings(), context);

        if(optimiser == null) {
            return state;
        }

        // For example, an optimiser of size 3 yields 2.
        state.setValue(optimiser.getSize() - 1);

        return state;
    }
}
