package com.amazon.adapter.common.layout;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.epub2.MetricName;

/**
 * Layout for a facing page section.
 * 
 *
 */
public class FacingPageLayout extends FixedLayout {
    /**
     * Create a new facing page layout for the specified section.
     * 
     * @param context
     *            the context object for the section being converted.
     */
    public FacingPageLayout(final RenderContext context) {
        super(context);
    }

    @Override
    protected void configureLayout() {
        final ConversionContext book = context.getBookContext();
        // Marks the book as facing page; this is counted once per section, with a separate count
        // for legacy books.
        book.getContentFlags().setFacingPage(true);
        metrics.addValue(MetricName.FP_COUNT, 1);
        if (book.getReaderSettings().isLegacy()) {
                metrics.addValue(MetricName.CMX_FP_COUNT, 1);
        }
    }

}
