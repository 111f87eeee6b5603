/*
 * Walks the top-level children of a section's root container in order, descending into
 * content-list containers, and lets subclasses decide what each container is remapped to and what
 * is queued for detaching. process() fetches the root through CoverUtil and loops over a copy of
 * its children list, so detaching a child during the walk does not change the list being iterated.
 * It then detaches every container in pendingContainers. A subclass sets stopped to end the walk
 * early. Once stopped is set, the current container and everything after it at every level are
 * neither visited nor deferred.
 */
package com.amazon.dualcover.strategy;

import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.Node2;
import com.amazon.cover.info.CoverUtil;
import com.amazon.dualcover.remover.RemoverContext;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.optimiser.ContainerRemapper;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.List;

public abstract class ContainerProcessor implements ProcessingStep {
    private final static Logger2 log = MessageLoaderFactory.getInstance();
    /**
     * Only these four element types are processed. Any other type is logged with an error metric
     * and skipped, together with its whole subtree.
     */
    private static final List<ElementType2> supportedTypes;
    protected final Section section;
    protected final Container2 lastCoverContainer;
    protected final RemoverContext context;
    /**
     * Stays null until process() runs.
     */
    protected ContentNode rootContainer;
    protected boolean stopped;
    /**
     * Filled by deferContainer during the walk and detached only in flushPending, after the walk
     * has finished.
     */
    protected List<Container2> pendingContainers;
    private final MetricsRecorder metrics;

    static {
        supportedTypes = new ArrayList<>();
        supportedTypes.add(ElementType2.IMAGE);
        supportedTypes.add(ElementType2.TEXT);
        supportedTypes.add(ElementType2.BOX);
        supportedTypes.add(ElementType2.ZOOM_TARGET);
    }

    public ContainerProcessor(@NonNull Section section, @NonNull RemoverContext context, @NonNull Container2 lastCoverContainer) {
        this.section = section;
        this.lastCoverContainer = lastCoverContainer;
        this.context = context;
        rootContainer = null;
        stopped = false;
        pendingContainers = new ArrayList<>();
        this.metrics = AdapterHolder.getAdapter().getMetrics();
    }

    public void process() {
        rootContainer = CoverUtil.getSectionContainer(section);
        processContainers(new ArrayList<>(rootContainer.getChildren2()));
        flushPending();
    }

    private boolean isSupportedType(ElementType2 containerType) {
        if (ContainerProcessor.supportedTypes.contains(containerType)) {
            return true;
        }
        return false;
    }

    private void processContainers(List<Container2> containers) {
        // Example with ContentFollowedProcessor and root children [A, L, D], where L is a content
        // list holding [C, cover]: A is deferred, C is deferred, the cover sets stopped, L returns
        // without being deferred, and D is never visited, so only A and C are detached.
        for (Container2 container : containers) {
            if (isSupportedType(container.getContainerType())) {
                processContainer(container);
                processContentList(container);
                if (stopped) {
                    return;
                }
                deferContainer(container);
            } else {
                metrics.recordError(MetricName.IMAGE_COMPARATOR_ERROR, MessageCode.UNSUPPORTED_CONTAINER_TYPE.name());
                log.error(MessageCode.UNSUPPORTED_CONTAINER_TYPE, container.getContainerType().toString());
            }
        }
    }

    /**
     * Each deferred container is expected to still have a parent here; it is detached from that
     * parent.
     */
    private void flushPending() {
        // Detach every deferred container from its parent.
        for (Container2 container : pendingContainers) {
            container.getParent().removeChild(container);
        }
    }

    /**
     * Compares by reference, so only the exact cover object passed to the constructor counts as
     * the cover.
     */
    protected boolean isLastCover(Container2 container) {
        if (container == lastCoverContainer) {
            return true;
        }
        return false;
    }

    /**
     * Recurses only when the container id is CONTENT_LIST; children of any other container are not
     * visited.
     */
    protected void processContentList(Container2 containerSubtree) {
        if (containerSubtree.getContainerId() == ContentKind.CONTENT_LIST) {
            processContainers(containerSubtree.getChildren2());
        }
    }

    /**
     * Remaps the container to the cover info's image container. When the container id is CONTENT,
     * the container is cast to TextHolder and each inline container found among its nodes is
     * remapped to the same target.
     */
    protected void registerContainer(Container2 containerSubtree) {
        ContainerRemapper remapper = context.getDocHelper();
        remapper.remap(containerSubtree, context.getSectionInfo().getImageContainer());

        if (containerSubtree.getContainerId() != ContentKind.CONTENT) {
            return;
        }

        for (Node2 node : ((TextHolder) containerSubtree).getNodes()) {
            if (node.getType() == InlineType.INLINE_CONTAINER) {
                Container2 innerContainer = ((ContainerNode)node).getInlineContainer();
                remapper.remap(innerContainer, context.getSectionInfo().getImageContainer());
            }
        }
    }

    /**
     * Called for each supported container before its content list is walked.
     */
    protected abstract void processContainer(Container2 container);

    /**
     * Called after the content list, and only if the walk has not been stopped.
     */
    protected abstract void deferContainer(Container2 container);
}
