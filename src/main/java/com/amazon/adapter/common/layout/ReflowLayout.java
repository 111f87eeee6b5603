/*
 * Book-level settings for reflowable books. applySpecific sets an automatic column count,
 * registers the vertical reflow feature when the reader settings are vertical right-to-left or
 * left-to-right, and records reflow metrics with the spine item count. applyFeatures, which
 * BookLayout.apply runs last, enables selection both as a document property and as ebook metadata.
 */
package com.amazon.adapter.common.layout;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.document.model.enums.MetadataType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yjhtmlmapper.features.Features;

/**
 * Book layout for reflowable books.
 *
 */
public class ReflowLayout extends BookLayout {

    public ReflowLayout(final ConversionContext book) {
        super(book);
    }

    @Override
    protected void applySpecific() {
        applyColumnCount();
        if (book.getReaderSettings().isVerticalRtl() || book.getReaderSettings().isVerticalLtr()) {
            book.getFeatureSet().register(Features.VerticalReflow.getKey(), Features.VerticalReflow.getVersion(), null);
        }

        metrics.setValue(MetricName.IS_REFLOW_BOOK, 1);
        final long spineCount = book.getContentFlags().getOffset();
        metrics.setValue(MetricName.SPINE_ITEMS_IN_REFLOW, spineCount);
    }

    private void applyColumnCount() {
        final PropertyValue2 value = book.getValueFactory().createStringValue("auto");
        book.getDocumentHandle().getProperties().setProperty(PropertyKey.COLUMN_COUNT, value);
    }

    @Override
    protected void applyFeatures() {
        // One "enabled" value object is shared by the document property and the ebook metadata
        // entry.
        final PropertyValue2 value = book.getValueFactory().createStringValue("enabled");
        book.getDocumentHandle().getProperties().setProperty(PropertyKey.SELECTION, value);
        book.getDocumentHandle().getMetadataStore().addProperty(MetadataType.EBOOK,
                PropertyKey.SELECTION, value);
    }

}
