/*
 * Creates a scrollable container at index 0 in handleElement and marks it pending in the story
 * context. Every other hook does nothing, so unlike BlockElementHandler it takes no section items
 * and pushes or pops no frame. The pending container is finished later, for example by a following
 * block's prepare through onFinish.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;

public class ContainerHandler extends AbstractElementTransformer {
    public ContainerHandler(StyledNode element, NodeRendererFactory registry, RenderContext context) {
        super(element, registry, context);
    }

    @Override
    public void handleElement() throws CheckedLoggingException {
        ScrollableContainer token = getBookState().getBookFactory()
                .createScrollableContainer();
        containers.put(token, 0);
        Container2 value = token;
        // Pending status lets the next block's prepare finish this container before flushing.
        context.getStoryContext().setPending(value);
    }

    @Override
    public void prepare() {
        // no implementation

    }

    @Override
    public void processPreamble() throws CheckedLoggingException {
        // no implementation

    }

    @Override
    public void processAfter() throws CheckedLoggingException {
        // no implementation

    }

    @Override
    public void processDone() throws CheckedLoggingException {
        // no implementation

    }

    @Override
    public void finish() throws CheckedLoggingException {
        // no implementation

    }

}
