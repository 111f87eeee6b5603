/*
 * Image handler whose preamble, child, after and done steps all go through PageRasterizer, instead
 * of ImageHandler's resource loading and style building. The preamble loads the size and raster
 * attributes and then marks imageBox pending. transformChildren extracts alt text through the
 * hyperlink resolver, processAfter sets the story's writing mode for a body element, and
 * processDone rasterizes.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.PageRasterizer;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.B.d.e.elements.Container2;

public class ImageSizingHandler extends ImageHandler {
    /**
     * Field initializers run after the superclass constructor returns, so element, context and the
     * inherited imageBox are already set when this is built.
     */
    protected final PageRasterizer helper = new PageRasterizer(element, imageBox, context);

    public ImageSizingHandler(StyledNode element, NodeRendererFactory registry, RenderContext context) throws CheckedLoggingException {
        super(element, registry, context);
    }

    @Override
    public void processPreamble() throws CheckedLoggingException {
        helper.loadSize();
        helper.setRasterAttributes();
        Container2 value = getFirstContainerEntry().getKey();
        context.getStoryContext().setPending(value);
    }

    @Override
    public void transformChildren() throws CheckedLoggingException {
        helper.extractAltText(context.getBookContext().getHyperlinkResolver());
    }

    @Override
    public void processAfter() throws CheckedLoggingException {
        applyWritingMode();
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        helper.rasterize(true, false);
    }
}
