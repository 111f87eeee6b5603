package com.amazon.adapter.common.layout;

import com.amazon.adapter.common.conversion2.ReaderSettings;
import com.amazon.adapter.common.conversion.PageData;
import com.amazon.adapter.common.callback2.ItemListCallback;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.document.model.enums.PageLayout;

/**
 * Factory for returning the correct {@link ItemListCallback} for the
 * section being processed.
 *
 *
 */
public class LayoutFactory {

    /**
     * Creates the layout processor for the specified section. The layout
     * specifies whether a fixed layout should be used to render the document or
     * the reflow layout should serve the content.
     *
     * @param layout
     *            the enum defining layout type for the document.
     * @param spine
     *            the document to render.
     * @param context
     *            the context for the rendering, this is used to store internal
     *            state shared between styles, etc.
     * @return the processor for the section.
     */
    public static ItemListCallback createLayout(final PageLayout layout, final PageData spine,
            final RenderContext context) {

        ContentProcessor processor = null;
        final ReaderSettings readerSettings = context.getBookContext().getReaderSettings();
        boolean isCustom = false;
        // Missing reader settings count as not custom here, although the connected spread test
        // below dereferences it without a check.
        if (readerSettings != null && readerSettings.isCustomLayout()) {
            isCustom = true;
        }

        // Checked in this order: facing page, then page spread, then legacy center spread, then
        // custom fixed, and reflow otherwise.
        if (PageLayout.FACING_PAGE.equals(layout)) {
            processor = new FacingPageLayout(context);
        } else if (PageLayout.PAGE_SPREAD.equals(layout)) {
            processor = new PageSpreadLayout(context);
        } else if (context.getBookContext().getReaderSettings().isLegacy() && spine != null && spine.getProperties() != null && spine.getProperties().contains("rendition:page-spread-center")) {
            processor = new ConnectedSpreadLayout(context);
        } else if (isCustom) {
                processor = new FixedLayoutProcessor(context);
        } else {
            processor = new ReflowProcessor(context);
        }
        return processor;

    }
}
