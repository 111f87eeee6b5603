/*
 * Runs HTML preprocessing for one chunk of files. It takes the ConversionSettings payload of a
 * PREPROCESSOR message, runs it through PhantomJsProcessor, records the elapsed time and
 * preprocessing metrics, and returns the AnalyzerResult under the preprocessor output key with the
 * same message id.
 */
package com.amazon.adapter.activity.task;

import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.activity.keys.ActivityKeys;
import com.amazon.adapter.workflow.activity.transform.ActivityMessage;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.html.analysis.AnalyzerResult;
import com.amazon.html.analysis.ConversionSettings;
import com.amazon.html.phantom.PhantomJsProcessor;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import org.apache.commons.lang3.Validate;

public class PreprocessorActivity extends SingleInputActivity {

  private final ActivityContext activityInput;

  private static final Logger2 logger = MessageLoaderFactory.getInstance();

  /**
   * Taken from the adapter holder when the activity is constructed.
   */
  private final MetricsRecorder metrics = AdapterHolder.getAdapter().getMetricsRecorder();

  public PreprocessorActivity(final ActivityContext activityInput) {
    this.activityInput = activityInput;
  }

  @Override
  public ActivityMessage transform(final ActivityMessage activityMessage) throws Exception {
    // Only PREPROCESSOR messages, as PreprocessorWorkProvider creates them, pass this check.
    Validate.isTrue("PREPROCESSOR".equals(activityMessage.getKey()),
        "Invalid input to the preprocessor activity");
    long startTime = System.currentTimeMillis();

    ConversionSettings conversionSettings = (ConversionSettings) activityMessage.getPayload();
    AnalyzerResult analyzerResult = new PhantomJsProcessor().process(conversionSettings);
    // The ignore-errors mark mirrors fixed layout; PreprocessorResultActivity uses it to choose
    // the fixed-layout media query message.
    analyzerResult.setIgnoreErrors(conversionSettings.isFixedLayout());

    long stopTime = System.currentTimeMillis();
    // Recorded under the message key, which the check above pins to PREPROCESSOR for every chunk.
    activityInput.getIntervalTracker().record(activityMessage.getKey(), startTime, stopTime);
    metrics
        .setFlag(MetricName.CONVERSION_FONT_FALLBACK_WITH_CHROMIUM, analyzerResult.isFontFallbackEnabledFlag());
    // Exactly one of the two preprocessed metrics is set per chunk, depending on whether the
    // result has features.
    if (analyzerResult.hasFeatures()) {
      metrics.setValue(MetricName.CHROMIUM_PREPROCESSED, 1.0d);
    } else {
      metrics.setValue(MetricName.PHANTOMJS_PREPROCESSED, 1.0d);
    }
    String unsupportedMediaQueries = analyzerResult.getUnsupportedMediaQueries();
    if (unsupportedMediaQueries != null) {
      // Example: a,b,c splits into three queries, so both the warning and the count metric report
      // 3. The field is then cleared, so the result stage's media query check finds null.
      String[] result = unsupportedMediaQueries.split(",");
      logger.warn(MessageCode.YJ_ADAPTER_UNSUPPORTED_MEDIA_QUERY,
          "" + result.length, unsupportedMediaQueries);
      metrics.setValue(MetricName.PROCESS_HTML_FILES_UNSUP_MQ_COUNT, (double) result.length);
      analyzerResult.setUnsupportedMediaQueries((String) null);
    }

    return new ActivityMessage(activityMessage.getId(),
        analyzerResult,
        ActivityKeys.PREPROCESSOR_OUTPUT_KEY);
  }
}
