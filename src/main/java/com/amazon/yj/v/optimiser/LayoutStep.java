/*
 * Stage that collapses margins: it wraps the document, style cache and run mode in a LayoutInput
 * and runs a MarginCollapser over the first and fourth entries of the given nodes and their
 * settings. It returns a new StyleState on which this stage sets no value.
 */
package com.amazon.yj.v.optimiser;

import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.margin.MarginCollapser;
import com.amazon.yj.view.style.ContainerNodes;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.view.style.StyleState;
import com.amazon.yj.v.stage.Stage;
import com.amazon.yj.optimiser.LayoutInput;

public class LayoutStep implements Stage
{

    public LayoutStep() {
    }

    @Override
    public StyleState execute(ContainerNodes nodes, DocumentModel document,
        StyleCacheManager styleCacheManager, ContainerMapping containerMapping, RunMode runMode) {

        LayoutInput context = new LayoutInput(document, styleCacheManager, runMode);

        MarginCollapser processor = new MarginCollapser(nodes.getFirst(),
            nodes.getFourth(), nodes.getSettings(), context);
        processor.collapse();

        return new StyleState();
    }
}
