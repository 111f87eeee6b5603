/*
 * Image transform that hands its work to a PageRasterizer built on the element, image style and
 * context: the preamble loads size, sets raster attributes and appends the first container to the
 * container, children yield only alt text, and processDone applies inline rendering before
 * rasterizing. None of the three overrides calls the superclass version, so those inherited steps
 * are replaced rather than extended.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.PageRasterizer;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.error.CheckedLoggingException;

/**
 * Style transform for when an element contains raster content for rendering.
 */
public class ScopedStyle extends ImageTransformer {
    private final PageRasterizer styleHelper;

    public ScopedStyle(StyledNode node, NodeRendererFactory factory, RenderContext context) throws CheckedLoggingException {
        super(node, factory, context);
        this.styleHelper = new PageRasterizer(this.element, this.imageStyle, this.context);
    }

    @Override
    public void processPreamble() throws CheckedLoggingException {
        this.styleHelper.loadSize();
        this.styleHelper.setRasterAttributes();
        ((TextHolder) this.container).appendContainer(this.getFirstContainerEntry().getKey());
    }

    @Override
    public void transformChildren() throws CheckedLoggingException {
        this.styleHelper.extractAltText(this.context.getBookContext().getHyperlinkResolver());
    }

    @Override
    public void processDone() throws CheckedLoggingException {
        this.applyInlineRender((Container2) this.imageStyle);
        this.styleHelper.rasterize(true, true);
    }
}
