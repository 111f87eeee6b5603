package com.amazon.yj.i.fragment;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.error.CheckedLoggingException;
import com.amazon.factory.DeserializerFactory;
import com.amazon.factory.SerializerFactory;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.svg.element.ElementLoader;
import com.amazon.svg.element.ElementResolver;
import com.amazon.kfx.serdes.ContentInfo;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.v.stage.Optimiser;
import com.amazon.yj.render.block.BlockStyleUtils;
import com.amazon.yj.render.context.RenderContext;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The class <code>YJFragmenter</code> splits the sections of a YJ document into
 * smaller sections and adds a reflow-section-size content feature when a
 * resulting section exceeds 65536.
 */
public class YJFragmenter implements Optimiser {

    protected final Logger2 log = MessageLoaderFactory.getInstance();

    private static final double SIZE_STEP_DIVISOR = 16.0;

    private static final int BASE_FEATURE_VERSION = 2;

    /** The Constant MAX_FEATURE_VERSION enum. */
    private static final int MAX_FEATURE_VERSION = 256;

    /** Render configuration that provides context specific configuration. */
    private final FeatureRegistry renderConfig;

    /** This object holds all conversion context. */
    private RenderContext processingContext;

    /** The metrics recorder. */
    private final MetricsRecorder metrics;

    /** The options. */
    private final ActivityContext settings;

    /**
     * Instantiates a new YJ Fragmentor.
     *
     * @param renderConfig
     *            the render config
     * @param metrics
     *            the metrics recorder
     * @param settings
     *            the settings/options used by this YJ fragmenter
     */
    public YJFragmenter(FeatureRegistry renderConfig, MetricsRecorder metrics, ActivityContext settings) {
        this.processingContext = null;
        this.renderConfig = renderConfig;
        this.metrics = metrics;
        this.settings = settings;
    }

    /**
     * Sets the option.
     * <ul>
     * <li>Loads the YJ document.</li>
     * <li>Passes it to the open () which deals with it</li>
     * <li>Once done and control returns, serializes the YJ Document to the output file</li>
     * </ul>
     *
     * @param inputYJFilePath
     *            the input YJ file path
     * @param outputYJFilePath
     *            the output YJ file path
     * @throws CheckedLoggingException
     *             the checked logging exception whether it is YJ file load or saving failures.
     */
    @Override
    public void setOption(@NonNull String inputYJFilePath, @NonNull String outputYJFilePath)
            throws CheckedLoggingException {
        if (inputYJFilePath == null) {
            throw new IllegalArgumentException("inputYJFilePath is marked non-null but is null");
        }
        if (outputYJFilePath == null) {
            throw new IllegalArgumentException("outputYJFilePath is marked non-null but is null");
        }
        DocumentModel doc = null;

        // Step - 1 : Load the YJ YJ document (input)
        try {
            ElementLoader deserializer = DeserializerFactory.createDeserializer();
            ContentInfo contentInfo = new ContentInfo();
            // Load fails are rethrown with the input path; the original cause is not chained.
            contentInfo.setLanguage("KindleConversion");
            contentInfo.setTitle("/tmp");
            doc = deserializer.load(inputYJFilePath, contentInfo);
        } catch (CheckedLoggingException c_) {
            throw new CheckedLoggingException(MessageCode.YJFRAGMENTOR_FAILED_LOADING_YJ_DOCUMENT, inputYJFilePath);
        }

        // Step 2: fragment it
        open(doc);

        // Step 3: save the returned YJ document to output file
        try {
            ElementResolver serializer = SerializerFactory.createSerializer();
            ConversionSettings settings = new ConversionSettings();
            settings.setResourcePath("KindleConversion");
            settings.setBookId("/workDir");
            // Depends on open having set processingContext for the loaded document.
            serializer.resolve(this.processingContext.getYjDoc(), outputYJFilePath, settings);
        } catch (CheckedLoggingException c_) {
            // Here the wrapped message is kept instead of the path.
            throw new CheckedLoggingException(MessageCode.YJFRAGMENTOR_SAVING_YJ_DOCUMENT, c_.getMessage());
        }
    }

    /**
     * Fragments a deserialized YJ document.
     * <ul>
     * <li>Every section of the reading order is split by the SectionSplitter</li>
     * <li>The old sections are replaced by the split sections</li>
     * <li>If a split section exceeds the section size limit, the reflow-section-size content feature is added</li>
     * <li>Metrics on the number of sections are recorded</li>
     * </ul>
     *
     * @param doc
     *            the doc
     * @throws CheckedLoggingException
     *             the checked logging exception
     */
    @Override
    public void open(@NonNull DocumentModel doc) throws CheckedLoggingException {
        if (doc == null) {
            throw new IllegalArgumentException("YJDocument is marked non-null but is null");
        }

        // Step - 1 : Create a view for other tasks to use..
        processingContext = new RenderContext(doc, this.renderConfig, this.settings);

        // Step - 2 : Get reading orders and there could only be one
        List<ReadingOrder> readingOrders = processingContext.getYjDoc().getReadingOrders();
        // An empty reading order list passes this check and then fails on get(0).
        if (readingOrders.size() > 1) {
            throw new CheckedLoggingException(MessageCode.YJFRAGMENTOR_MORE_THAN_ONE_READING_ORDER_NOT_SUPPORTED);
        }

        // Get first Readingorder
        ReadingOrder readingOrder = readingOrders.get(0);

        // Copied so that removing sections from the reading order below does not disturb this
        // loop.
        List<Section> sections = new ArrayList<Section>(readingOrder.getSections());

        // New list of sections that will be used to store Sections produced by Section Splitter
        List<Section> newSections = new ArrayList<Section>();

        // Enumerate the sections for fragmentation
        int size = sections.size();
        for (int si = 0; si < size; si++) {
            Section section = sections.get(si);
            // Step - 3: Split the Section based on size
            List<Section> splitSections = new SectionSplitter(section, processingContext).splitSection();
            // remove the whole section as we need to add the new sections
            readingOrder.removeSection(section);

            /**
             * Splitting a section may result in no sections - In which case we want to want to ensure
             * that we remove the old ( wrong ) section and not add anything new.
             */
            if (splitSections.size() == 0) {
                // The old section was already removed, so a split with no result drops the section
                // entirely.
                continue;
            }
            newSections.addAll(splitSections);
        }

        /**
         * Commit the accessor as all section splitting is complete
         */
        processingContext.getAccessor().commit();

        /**
         * Add the split sections back to the reading order
         *
         * And while we are at it check if we crossed the 64K Section limit
         */
        boolean sectionsExceedV1Limit = false;
        long maxSize = 0;
        for (Section newSection : newSections) {
            long size2 = BlockStyleUtils.measureTextLength(newSection);
            log.log(MessageCode.YJ_ADAPTER_INFO_DEBUG, "-Renderer Log Section size=" + size2);
            // maxSize is only tracked for sections above the 65536 limit.
            if (size2 > 65536L) {
                sectionsExceedV1Limit = true;
                if (size2 > maxSize)
                    maxSize = size2;
            }
            readingOrder.addSection(newSection);
        }
        if (sectionsExceedV1Limit) {
            int featureVer = BASE_FEATURE_VERSION;
            // Excess over the limit in whole KiB, then one version step per 16 KiB; for 65536 +
            // 40960 bytes this is 40 KiB, floor(40/16)=2, version 4.
            long sectionSizediffFromHardlimit = maxSize - 65536L;
            sectionSizediffFromHardlimit /= 1024;
            featureVer += (int) Math.floor(sectionSizediffFromHardlimit / SIZE_STEP_DIVISOR);
            if (featureVer > MAX_FEATURE_VERSION) {
                // The version is capped at 256.
                featureVer = MAX_FEATURE_VERSION;
            }
            log.log(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                    "Section Size exceed V1 limit. Adding Content Feature: reflow-section-size with Version: " +
                            featureVer);
            processingContext.getConverter().register("reflow-section-size", new ContentFeatureVersion(featureVer, 0), null);
        }

        // Record the metrics to track the number of new sections created..
        metrics.setValue(MetricName.NO_OF_NEW_SECTIONS_ADDED, newSections.size() - size);
        metrics.setFlag(MetricName.IS_NEW_SECTIONS_ADDED, newSections.size() > size);
        metrics.setValue(MetricName.NO_OF_ORG_SECTIONS, size);
        metrics.setValue(MetricName.NO_OF_NEW_SECTIONS, newSections.size());
    }
}
