package com.amazon.adapter.common.feature;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.document.model.enums.MetadataType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.style.DocumentValueWriter;
import com.amazon.yj.reflow.ContentFeatureVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ReflowFeatureReporter extends FeatureReporter
{
    /**
     * List of keys for the reflow style section
     */
    private static final List<String> REFLOW_SECTION_KEYS = new ArrayList<>(Arrays.asList("reflow-style", "reflow-section-size"));

    public ReflowFeatureReporter(final ConversionContext book)
    {
        super(book);
    }

    @Override
    protected void report()
    {
        /*
        Each content feature version of the feature set is recorded as a metric
        and as a publisher pair value.
         */
        final Map<String, ContentFeatureVersion> features = book.getFeatureSet().getFeatures();
        ContentFeatureVersion contentVer = null;
        for (Map.Entry<String, ContentFeatureVersion> entry: features.entrySet())
        {
            final String key = entry.getKey();
            contentVer = entry.getValue();
            // The metric name joins key, major and minor, so key "reflow-style" at version 2.1
            // gives "reflow-style_2.1" with value 1.0.
            metrics.setValue(key + '_' + contentVer.getMajor() + '.' + contentVer.getMinor(), 1.0);
            DocumentValueWriter.putPairValue(book.getBookFactory(), book.getDocumentHandle(), "com.amazon.yjconversion", key, contentVer.getMajor(), contentVer.getMinor());
        }
        // Section reporting reads the same feature map after every feature has been recorded on
        // its own.
        reportReflowSections(features);
        reportIllustratedLayout();
        reportAnimations();
        reportEnabledFlag();
    }

    private void reportEnabledFlag()
    {
        // The enabled property is copied only for formats other than the Kindle device format.
        if(!book.isKindleDeviceFormat()) {
            PropertyValue2 value = book.getValueFactory().createStringValue("enabled");
            book.getDocumentHandle().getMetadataStore().addProperty(MetadataType.EBOOK, PropertyKey.NESTED_SPAN, value);
        }
    }

    private void reportIllustratedLayout()
    {
        if (!book.getReaderSettings().isIllustratedLayout()) {
            return;
        }

        ConversionUtils.setIntProperty(book, MetadataType.CAPABILITY, PropertyKey.YJ_ILLUSTRATED_LAYOUT.getName(), 0x01);
        DocumentValueWriter.putPairValue(book.getBookFactory(), book.getDocumentHandle(), "com.amazon.yjconversion", "yj.illustrated_layout", 1, 0);
        // Illustrated layout also records conditional structure 1.0 alongside illustrated layout
        // 1.0.
        DocumentValueWriter.putPairValue(book.getBookFactory(), book.getDocumentHandle(), "com.amazon.yjconversion", "yj.conditional_structure", 1, 0);
    }

    private void reportAnimations()
    {
        final boolean isIllustrated = book.getReaderSettings().isIllustratedLayout();
        final boolean hasVideo = book.getContentFlags().hasVideo();

        /*
         * Illustrated layout books that contain video report the "has_animations" capability.
         */
        if (isIllustrated && hasVideo)
        {
            ConversionUtils.setIntProperty(book, MetadataType.CAPABILITY, PropertyKey.YJ_HAS_ANIMATIONS.getName(), 0x01);
        }
    }

    /**
     * Creates the {@link com.amazon.adapter.epub2.MetricName#REFLOW_STYLE_SECTION_CONTENT_FEATURE}
     * metric which as it's value has the version for each field of {@link #REFLOW_SECTION_KEYS}.
     * @param features containing the extracted content feature versions
     */
    private void reportReflowSections(final Map<String, ContentFeatureVersion> features)
    {
        reportSection(features, MetricName.REFLOW_STYLE_SECTION_CONTENT_FEATURE, REFLOW_SECTION_KEYS);
    }

    /**
     * Report a section of the reflow section in the order of the keys; nothing is reported if a key is missing
     * @param features {@link Map<String, ContentFeatureVersion>}
     * @param metricName MetricName name
     * @param keys {@link List<String>} of keys to report
     */
    private void reportSection(final Map<String, ContentFeatureVersion> features, final MetricName metricName, final List<String> keys)
    {
        // For versions 2.1 and 1.0 the suffix becomes "_2.1_1.0" and is appended to the metric
        // name.
        final StringBuilder sb = new StringBuilder();
        for(final String key : keys)
        {
            final ContentFeatureVersion version = features.get(key);
            if(version == null)
            {
                // A single missing key drops the whole metric, so a partial version string is
                // never recorded.
                return;
            }
            sb.append('_').append(version.getMajor()).append('.').append(version.getMinor());
        }
        metrics.setValue(metricName.getValue() + sb, 1.0);
    }
}
