package com.amazon.adapter.common.layout;

import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.document.model.enums.PageLayout;

/**
 * Fixed layout processor that uses the page layout of the render context.
 *
 *
 */
public abstract class FixedLayout extends FixedLayoutProcessor {
    private final PageLayout defaultScale;

    /**
     * Create a new fixed layout for the specified section.
     *
     * @param context
     *            the context object for the section being converted.
     */
    public FixedLayout(final RenderContext context) {
        super(context);
        // The page layout is read from the context once, when the object is built.
        defaultScale = context.getPageLayout();
    }

    @Override
    public void applyImageMetadata() {

    }

    @Override
    protected void applyScale() {
        configureLayout();
        layoutSettings.setLayoutType(defaultScale);
    }

    protected abstract void configureLayout();
}
