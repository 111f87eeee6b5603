package com.amazon.adapter.common.transform2;

import org.apache.commons.lang3.Validate;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.error.CheckedLoggingException;

/**
 * Places inline text in its own text container nested inside the current container, creating and
 * registering a container if the section has none.
 */
public class InlineTextTransformer extends BlockElementHandler {

    private Container2 savedContainer;
    protected Container2 textContainer;
    protected Container2 defaultContainer;

    public InlineTextTransformer(StyledNode element, NodeRendererFactory rendererFactory,
            RenderContext context) {
        super(element, rendererFactory, context);
    }

    @Override
    protected void createContainer() {
        defaultContainer = context.getStoryContext().getPending();
        // A new container is created only when the section has none; savedContainer keeps the
        // previous current value so restoreSection can restore it.
        if (defaultContainer == null) {
            defaultContainer = getBookState().getBookFactory().createReadingOrder();
            context.getStoryContext().peekFrameNode().addChild(defaultContainer);
            savedContainer = context.getStoryContext().getPending();
            context.getStoryContext().setPending(defaultContainer);
        }

        createTextContainer();

        // The text container from createTextContainer must be of CONTENT or EMPTY kind; subclasses
        // overriding createTextContainer must keep to this.
        Validate.isTrue(textContainer.getContainerId() == ContentKind.CONTENT
                || textContainer.getContainerId() == ContentKind.EMPTY,
                "Current Inline Text container should be of content type.");
        ((TextHolder) defaultContainer).appendContainer(textContainer);
        // Registered at index 0 so getFirstContainerEntry returns this text container.
        containers.put(textContainer, 0);
    }

    protected void createTextContainer() {
        textContainer = getBookState().getBookFactory().createReadingOrder();
    }

    @Override
    public void prepare() {
        // Override the base class to do nothing
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        super.processDone();
        applyInlineRender(textContainer);
    }

    @Override
    public void processAfter() throws CheckedLoggingException {
        // Pushes a new section with the text container as current, so child content goes into it;
        // restoreSection pops this section.
        Container2 c = getFirstContainerEntry().getKey();
        context.getStoryContext().flushPending();
        context.getStoryContext().pushFrame(c);
    }

    @Override
    public void restoreSection() {
        // Must pair with the push in processAfter; it restores the saved container, or the default
        // one when none was created.
        context.getStoryContext().popFrame();
        context.getStoryContext().flushPending();
        context.getStoryContext().setPending((savedContainer != null) ? savedContainer : defaultContainer);
    }
}
