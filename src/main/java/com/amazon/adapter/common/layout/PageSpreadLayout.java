package com.amazon.adapter.common.layout;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.epub2.MetricName;

/**
 * Layout for a page spread section.
 * 
 *
 */
public class PageSpreadLayout extends FixedLayout {
    /**
     * Create a new page spread layout for the specified section.
     * 
     * @param context
     *            the context object for the section being converted.
     */
    public PageSpreadLayout(final RenderContext context) {
        super(context);
    }

    @Override
    protected void configureLayout() {
        final ConversionContext book = context.getBookContext();
        // Marks the book as having a page spread; this is counted once per section, with a
        // separate count for legacy books.
        book.getContentFlags().setDoublePage(true);
        metrics.addValue(MetricName.DPS_COUNT, 1);
        if (book.getReaderSettings().isLegacy()) {
                metrics.addValue(MetricName.CMX_DPS_COUNT, 1);
        }
    }
}
