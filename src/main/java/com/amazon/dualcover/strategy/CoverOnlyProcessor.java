/*
 * Handles a section that holds only the duplicate cover. Each container the remapper has a
 * position for is remapped to the cover image container up to and including the cover, and to
 * nextContainer once the cover has been seen. DualCoverRemover passes the first child of the next
 * section's container as nextContainer. execute walks the section, remaps and commits the queued
 * containers, then removes the section from the first reading order. deferContainer does nothing,
 * so the flush detaches nothing.
 */
package com.amazon.dualcover.strategy;

import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.dualcover.remover.RemoverContext;
import com.amazon.yj.optimiser.ContainerRemapper;

import java.util.ArrayList;
import java.util.List;

public class CoverOnlyProcessor extends ContainerProcessor {
    private final Container2 nextContainer;
    protected final List<Container2> pendingRender;
    protected boolean coverSeen;

    public CoverOnlyProcessor(RemoverContext context, Section section, Container2 coverContainer,  Container2 containerToInject) {
        super(section, context, coverContainer);
        nextContainer = containerToInject;
        pendingRender = new ArrayList<>();
    }

    @Override
    public void execute() {
        // The walk must run first, because it fills pendingRender; the section is removed only
        // after the commit.
        process();
        remapPendingRender();
        appendCoverSection();
    }

    private void remapPendingRender() {
        ContainerRemapper remapper = context.getDocHelper();
        for(Container2 container: pendingRender) {
            remapper.remap(container, nextContainer);
        }
        remapper.commit();
    }

    private void appendCoverSection() {
        ReadingOrder primaryReadingOrder = context.getDocument().getReadingOrders().get(0);
        primaryReadingOrder.removeSection(section);
    }

    /**
     * Containers without a remapper position are ignored here.
     */
    private void routeContainer(Container2 container) {
        if(context.getDocHelper().hasPosition(container)) {
            if (coverSeen) {
                pendingRender.add(container);
            } else {
                registerContainer(container);
            }
        }
    }

    @Override
    protected void processContainer(Container2 container) {
        routeContainer(container);

        // coverSeen is set after routing, so the cover itself is remapped to the image container
        // and only later containers go to nextContainer.
        if(isLastCover(container)) {
            coverSeen = true;
        }
    }

    @Override
    protected void deferContainer(Container2 container) {
        // no op: nothing is deferred for removal here.
    }
}
