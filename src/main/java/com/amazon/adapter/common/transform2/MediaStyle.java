/*
 * Video transform that, after the inherited preamble, marks its video style as including the
 * document's video value and the document as excluding it. It pushes the first container as a
 * story frame in processAfter and pops it in finish, so those two calls must pair up; once
 * processing is done, AUTOPLAY is removed from the primary resource.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ResourceHolder;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.error.CheckedLoggingException;

public class MediaStyle extends VideoTransformer {

    public MediaStyle(StyledNode node, NodeRendererFactory factory, RenderContext context) throws CheckedLoggingException {
        super(node, factory, context);
    }

    /**
     * Includes the document's video value in the given container and excludes it from the alternate content.
     * @param container the container to update.
     */
    private void applyMediaStyle(ResourceHolder container){
        container.getDebugInfo().setProperty(PropertyKey.INCLUDE, ConversionUtils.createVideoValue(this.context.getBookContext().getDocumentHandle()));
        this.document.getDebugInfo().setProperty(PropertyKey.EXCLUDE, ConversionUtils.createVideoValue(this.context.getBookContext().getDocumentHandle()));
    }

    @Override
    public void processAfter() {
        // The container is read before super.processAfter runs, and that same container is then
        // pushed as the frame.
        Container2 target = this.getFirstContainerEntry().getKey();
        super.processAfter();
        this.context.getStoryContext().pushFrame(target);
    }

    @Override
    public void finish() throws CheckedLoggingException {
        this.context.getStoryContext().popFrame();
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        super.processDone();
        // AUTOPLAY is removed after the inherited processing, so a value set during it does not
        // remain.
        this.videoStyle.getPrimaryResource().getProperties().removeProperty(PropertyKey.AUTOPLAY);
    }

    @Override
    public void processPreamble() throws CheckedLoggingException {
        super.processPreamble();
        this.applyMediaStyle(this.videoStyle);
    }
}
