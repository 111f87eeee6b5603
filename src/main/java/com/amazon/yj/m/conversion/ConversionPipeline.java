/*
 * A pipeline stage that runs character-fixing steps over the first container and records timing
 * metrics. execute builds a ConversionSession and then builds the step list, timing that under an
 * initialization metric. It then runs each step in list order, adding each run's elapsed time to a
 * metric named after the step's class. The PUA fixer always runs first. The ASCII-to-Unicode
 * converter is added only when the book has a language attribute and a font registry was supplied.
 * The returned StyleState is always a new one, not derived from the steps.
 */
package com.amazon.yj.m.conversion;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.font.converter.FontRegistry;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.m.charfix.AsciiToUnicodeConverter;
import com.amazon.yj.m.charfix.PuaCharacterFixer;
import com.amazon.yj.model.session.ConversionSession;
import com.amazon.yj.fixer.style.StyleHelper;
import com.amazon.yj.view.style.ContainerNodes;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.view.style.StyleState;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.v.stage.Stage;
import com.amazon.yj.style.merger.key.ComputedStyle;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ConversionPipeline implements Stage
{
    private final MetricsRecorder metricsProfiler;
    /**
     * Passed only to AsciiToUnicodeConverter.
     */
    private String profileName = "";
    private final FontRegistry fixerConfig;
    /**
     * Metric names are this prefix, a dot, and either INIT_STEP_NAME or a step's simple class
     * name.
     */
    private static final String METRIC_PREFIX = MetricName.CONVERSION_OPTIMIZER.getValue() + "."
            + MetricName.CONTENT_FIXER.getValue() + "."
            +
            MetricName.CHARACTER_FIXER.getValue();
    private static final String INIT_STEP_NAME = "InitializeCharacterFixers";
    /**
     * Passed only into the ConversionSession.
     */
    private final boolean enabled;

    public ConversionPipeline(@NonNull final MetricsRecorder aMetricsProfiler,
            final String profileName, final FontRegistry config, final boolean enabled)
    {
        this.metricsProfiler = aMetricsProfiler;
        this.profileName = profileName;
        this.fixerConfig = config;
        this.enabled = enabled;
    }

    @Override
    public StyleState execute(final ContainerNodes containers,
            final DocumentModel documentModel,
            final StyleCacheManager styleCacheManager,
            final ContainerMapping containerMapping,
            final RunMode runMode) throws CheckedLoggingException
    {
        ConversionSession conversionSession = new ConversionSession(documentModel, styleCacheManager, runMode,
                metricsProfiler, this.enabled);

        final long current = System.currentTimeMillis();
        final List< ConversionStep > fixers = createFixers(containers.getFirst(), containers.getSettings(),
                conversionSession);
        final String metricName = METRIC_PREFIX + "." + INIT_STEP_NAME;
        // Elapsed times accumulate across calls: a stored 120 ms plus 30 ms for this run is saved
        // as 150 ms.
        long elapsed = System.currentTimeMillis() - current + metricsProfiler.getTime(metricName);
        metricsProfiler.setTime(metricName, elapsed);
        // Adds 1.0 under the initialization metric on each execute call.
        metricsProfiler.addValue(metricName, 1.0);
        for (final ConversionStep fixer : fixers)
        {
            final long currentTime = System.currentTimeMillis();
            fixer.execute();
            // Steps of the same class share one metric, so their times add up together.
            final String methodMetric = METRIC_PREFIX + "." + fixer.getClass().getSimpleName();
            elapsed = System.currentTimeMillis() - currentTime + metricsProfiler.getTime(methodMetric);
            metricsProfiler.setTime(methodMetric, elapsed);
        }
        return new StyleState();
    }

    private List< ConversionStep > createFixers(final Container2 document, final ComputedStyle settings,
            final ConversionSession session) throws CheckedLoggingException
    {
        final List< ConversionStep > fixers = new ArrayList<>();

        // Added unconditionally and first, so it always runs before any encoding conversion.
        fixers.add(new PuaCharacterFixer(document, settings, session));

        final boolean hasLanguage = StyleHelper.hasLanguageAttribute(session.getBook());
        boolean runEncodingConversion = false;
        // Both conditions are needed: a language attribute without a font registry adds no
        // converter.
        if (hasLanguage && (fixerConfig != null))
        {
            runEncodingConversion = true;
        }

        if (runEncodingConversion)
        {
            fixers.add(new AsciiToUnicodeConverter(document, settings, session, profileName, fixerConfig));
        }
        return fixers;
    }
}
