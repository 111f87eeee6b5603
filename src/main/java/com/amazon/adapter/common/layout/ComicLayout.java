/*
 * Book-level settings for custom layout books. applySpecific returns at once unless the reader
 * settings mark a custom layout. Books with panels are recorded as comics, get the guided view
 * mode when the layout policy is guided view, and get pinch and zoom enabled. Books without panels
 * are recorded as manga, and virtual panels are enabled on the container of every section item.
 * applyFeatures adds nothing.
 */
package com.amazon.adapter.common.layout;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.reflow.layout.Section;
import com.amazon.book.model.SectionItem;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.h.constants.ViewType;

/**
 * Book layout for fixed layout (comic and manga) books.
 *
 */
public class ComicLayout extends BookLayout {

    public ComicLayout(final ConversionContext book) {
        super(book);
    }

    private void applyPinchAndZoom() {
        final PropertyValue2 value = book.getValueFactory().createStringValue("enabled");
        book.getDocumentHandle().getProperties().setProperty(PropertyKey.PINCH_AND_ZOOM, value);
    }

    @Override
    protected void applySpecific() {
        final boolean isCustomLayout = book.getReaderSettings().isCustomLayout();
        final boolean hasPanels = book.getContentFlags().hasPanels();
        if (!isCustomLayout) {
            return;
        }
        // The content flags' offset is recorded as the spine item count in either branch.
        final long spineCount = book.getContentFlags().getOffset();
        if (hasPanels) {
            metrics.setValue(MetricName.IS_COMIC_BOOK, 1);
            if (book.getContentFlags().isDpsWithPanels()) {
                metrics.setValue(MetricName.DPS_WITH_PANELS, 1);
            }
            if (book.getContentFlags().isFpWithPanels()) {
                metrics.setValue(MetricName.FP_WITH_PANELS, 1);
            }
            metrics.setValue(MetricName.SPINE_ITEMS_IN_COMIC, spineCount);
            // The guided view mode is written only if the layout policy is already guided view,
            // which BookLayout.applyVersion may have set earlier in apply.
            applyGuidedView();
            applyPinchAndZoom();
        } else {
            metrics.setValue(MetricName.IS_MANGA_BOOK, 1);
            metrics.setValue(MetricName.SPINE_ITEMS_IN_MANGA, spineCount);
            enableVirtualPanels();
        }
    }

    @Override
    protected void applyFeatures() {

    }

    private void applyGuidedView() {
        if (!ViewType.GUIDED_VIEW.equals(book.getContentFlags().getLayoutPolicy())) {
            return;
        }
        final PropertyValue2 viewMode = book.getValueFactory().createStringValue("yj.guided_view");
        book.getDocumentHandle().getProperties().setProperty(PropertyKey.YJ_COMIC_PANEL_VIEW_MODE, viewMode);
    }

    private void enableVirtualPanels() {
        // Sections come back as plain objects and are cast to Section. Any other element type
        // would fail with a ClassCastException.
        for (final Object section : book.getOrder().getSections()) {
            for (final SectionItem item : ((Section) section).getContents()) {
                ConversionUtils.enableVirtualPanel(item.getContainer(), book);
            }
        }
    }
}
