package com.amazon.adapter.common.transform2;

import com.amazon.adapter.common.model.IntRange;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.error.CheckedLoggingException;

/**
 * This class handles images where the conversion must use fixed width/height and scale-fit
 * layout type.
 */

public class ScaleFitAdapter extends BlockElementHandler {
    // Container for the raw image
    protected LayoutContainer imageNode = null;
    /**
     * The scrollable box is registered as the container at index 0, while imageNode is the
     * scale-fit node that holds the image.
     */
    private ScrollableContainer boxNode;

    public ScaleFitAdapter( StyledNode node, NodeRendererFactory rendererFactory, RenderContext renderContext ) {
        super( node, rendererFactory, renderContext );
    }

    /** {@inheritDoc} */
    @Override
    public void createContainer() throws CheckedLoggingException {

        imageNode = getBookState().getBookFactory().createLayoutContainer();
        // Scale-fit layout with a fixed size taken from the image region in the reader settings
        // and metadata.
        imageNode.setLayoutType( PageLayout.SCALE_FIT );
        boxNode =  context.getBookContext().getBookFactory().createScrollableContainer();
        containers.put( boxNode, 0 );

        // Set the region dimensions for the image
        final IntRange region = ConversionUtils.getImageMetadata( context.getBookContext().getReaderSettings(), context.getResource() );
        ConversionUtils.applyImageSize( context, imageNode, region );
    }

    @Override
    public void processAfter() throws CheckedLoggingException {
        // imageNode is pushed and begun before the superclass runs, so child content goes inside
        // it. It is closed and registered in attachImageNode after super.finish.
        context.getStoryContext().pushFrame( imageNode );
        super.processAfter();
    }

    @Override
    public void finish() throws CheckedLoggingException {
        super.finish();
        attachImageNode();
    }

    protected void attachImageNode() throws CheckedLoggingException {

        context.getStoryContext().popFrame();
        // Registration happens after endElement, so it only applies to a closed element.
        context.getStoryContext().peekFrameNode().addChild( imageNode );
    }
}
