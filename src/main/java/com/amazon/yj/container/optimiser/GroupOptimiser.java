/*
 * Moves a text holder's pieces up into its parent. The items that PageBreakCollector returns for
 * the holder each get a text content optimiser and are moved, in order, into the parent starting
 * at this optimiser's index. The holder itself is then detached from the parent. If the collector
 * returns null, the holder stays in place and the optimisers that OptimiserFactory creates for it
 * run instead. getSize reports how many parent positions the result fills.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.v.stage.Sized;
import com.amazon.yj.v.stage.Task;
import com.amazon.yj.optimiser.OptimiserContext;
import com.amazon.yj.optimiser.OptimiserFactory;
import com.amazon.yj.style.merger.key.ComputedStyle;

import java.util.List;

/**
 * Sorts out the fragments collected from the container, runs an optimiser on each
 * and moves them into the container's parent.
 */

public class GroupOptimiser implements Sized {
    private final TextHolder container;

    private final ComputedStyle styleMerger;
    private final int index;
    private final OptimiserContext styleContext;

    public GroupOptimiser(TextHolder container, int index, ComputedStyle styleMerger,
            OptimiserContext context) {
        this.index = index;
        this.styleContext = context;
        this.container = container;
        this.styleMerger = styleMerger;
    }

    @Override
    public int getSize() {
        List<Container2> components = new PageBreakCollector(this.container, this.styleContext).getItems();
        if (components == null){
            optimiseChildren();
            return 1;
        }

        int count = 0;

        for (Container2 component : components) {
            Sized optimiser = OptimiserFactory.createTextContentOptimiser(component, this.index + count, this.styleMerger,
                    this.styleContext);

            ContainerUtils.moveContainerAt(component, this.container.getParent(),
                index + count);

            if (optimiser != null) {
                count += optimiser.getSize();
            } else {
                ++count;
            }
        }

        if (this.container.getParent() != null) {
            this.container.getParent().removeChild(this.container);
        }

        return count;
    }

    private void optimiseChildren() {
        List<Task> optimisers = OptimiserFactory.createOptimisers(this.container, this.styleMerger, this.styleContext);

        for (Task optimiser : optimisers) {
            optimiser.run();
        }
    }

}
