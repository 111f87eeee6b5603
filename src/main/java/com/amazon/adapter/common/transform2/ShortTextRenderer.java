package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.reflow.FeatureRegistry;

/**
 * Renderer for short inline-block text; records the reflow feature it needs.
 *
 */
public class ShortTextRenderer extends LinkStyleBase {

    public ShortTextRenderer(StyledNode styled, NodeRendererFactory factory, RenderContext context)
    {
        super(styled, factory, context);
    }

    @Override
    protected void createContainer() {
        // The parent creates the container first, so the container used below is already set.
        super.createContainer();
        Anchor content = SourceMap.getInstance().createSource(getContainer(),0);
        FeatureRegistry set = context.getBookContext().getFeatureSet();

        // Vertical books register the vertical reflow language feature at 8.0; others register the
        // reflow style feature at 13.0, both tied to this container's source.
        if (getBookState().getReaderSettings().isVertical()) {
            set.register("jpvertical-reflow-language", new ContentFeatureVersion(8, 0), content.resolve());
        } else {
            set.register("reflow-style",new ContentFeatureVersion(13,0),content.resolve());
        }

    }
}
