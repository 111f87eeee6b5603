/*
 * Collects the analyzer results of all preprocessing chunks and feeds them into the conversion.
 * Each result is added as an HTML flow and handed to the book HTML scanner for its document and
 * style resources. When reprocessing is required, per-result logging is skipped and the scanner
 * reprocesses pending work after the loop; fonts are embedded last.
 */
package com.amazon.adapter.activity.task;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.html.style.BookHtmlScanner;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.activity.keys.ActivityKeys;
import com.amazon.adapter.workflow.activity.transform.ActivityMessage;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.html.analysis.AnalyzerResult;
import com.amazon.html.analysis.ErrorInfo;
import com.amazon.html.analysis.ErrorReport;
import com.amazon.html.preprocess.ErrorCodeMapper;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.context.factory.SourceMap;
import com.amazon.text.style.TextStyle;

import java.util.List;

public class PreprocessorResultActivity extends ListInputActivity {

  private final ConversionContext processorContext;
  private final BookHtmlScanner contentSink;
  private final Logger2 logger = MessageLoaderFactory.getInstance();

  private final MetricsRecorder metrics;

  public PreprocessorResultActivity(final ConversionContext processorContext,
      final BookHtmlScanner contentSink) {
    this.processorContext = processorContext;
    this.contentSink = contentSink;
    this.metrics = AdapterHolder.getAdapter().getMetricsRecorder();
  }

  @Override
  public ActivityMessage aggregate(final List<ActivityMessage> analyzerResults) throws Exception {
    // The duration comes from the tracker entry that PreprocessorActivity fills under the
    // PREPROCESSOR key.
    logger.info(MessageCode.YJ_ADAPTER_INFO_PROFILE_INFO,
        "Time taken for preprocessing in milli seconds: " + processorContext.getActivityContext()
            .getIntervalTracker().duration(ActivityKeys.PREPROCESSOR_KEY));
    AnalyzerResult analyzerResult;
    for (ActivityMessage activityMessage : analyzerResults) {
      analyzerResult = (AnalyzerResult) activityMessage.getPayload();
      processorContext.addHtmlFlow(analyzerResult);
      contentSink.processDocument(analyzerResult);
      contentSink.addStyleResources(analyzerResult);
      if (!processorContext.getReaderSettings().isReprocessingRequired()) {
        logResults(analyzerResult);
      }
    }
    if (processorContext.getReaderSettings().isReprocessingRequired()) {
      contentSink.reprocessPending();
    }
    processorContext.embedFonts();
    // Returns no message, so the listener's onStart receives null.
    return null;
  }


  /**
   * A CheckedLoggingException from the media query or exit code messages propagates; the per-error
   * loop handles its own.
   */
  private void logResults(final AnalyzerResult result) throws CheckedLoggingException {
    if (result.getUnsupportedMediaQueries() != null) {
      // Fixed-layout results, which PreprocessorActivity marks ignore-errors, get the fixed-layout
      // variant of the message.
      LogUtil.log(result.isIgnoreErrors() ?
              MessageCode.YJ_ADAPTER_PREPROCESSER_MEDIA_QUERY_USED_FOR_FIXED_LAYOUT :
              MessageCode.YJ_ADAPTER_PREPROCESSER_MEDIA_QUERY_USED_FOR_NON_FIXED_LAYOUT,
          new String[]{result.getUnsupportedMediaQueries()});
    }
    logger.info(MessageCode.YJ_ADAPTER_INFO_PREPROCESSOR_LOG, result.getProcessResult().getOutput());
    String content;
    for (ErrorReport e : result.getErrorReports()) {
      for (ErrorInfo eObj : e.getErrors()) {
        // Error codes arrive as strings. A non-numeric code throws NumberFormatException out of
        // aggregate, and ListInputActivity hands it to onComplete.
        MessageCode message = ErrorCodeMapper.fromErrorCode
            (Integer.parseInt(eObj.getCode()));
        TextStyle mapping = SourceMap.getInstance().lookupMessage(eObj.getSource());
        content = eObj.getMessage();
        // The error metric is recorded before logging, so it is counted even when logging then
        // throws.
        try {
          if (processorContext.getAppConfig().isErrorMetricsEnabled()) {
            metrics.recordError(
                ConversionUtils.getConversionErrorCode(MetricName.CHROMIUM_PREPROCESSING_ERROR),
                String.valueOf(message.getNumericCode()));
          }
          LogUtil.log(message, mapping, new String[]{content});
        } catch (CheckedLoggingException c) {
          // Rethrown only for fixed-layout books that have neither ignore-errors nor
          // force-conversion set. A reflowable book, for example, just gets an error log, and the
          // loop continues.
          if (processorContext.getReaderSettings().isFixedLayout()
              && !processorContext.getAppConfig().isIgnoreErrors()
              && !processorContext.getAppConfig().isForceConversion()) {
            throw c;
          }
          logger.error(message, mapping, content);
        }
      }
    }
    // A CSS failure is flagged either by the unsupported CSS mark or by a nonzero exit code that
    // maps to YJ_ADAPTER_ERROR_IN_HANDLING_INPUT_FILE; exit code 0 skips the mapping. The metric
    // is written as 1.0 or 0.0 for each logged result.
    boolean isCssError = false;
    int errorCode = result.getProcessResult().getExitCode();
    if (result.hasUnsupportedCSSFlag()
        || (errorCode != 0
        && ErrorCodeMapper.fromErrorCode
        (errorCode)
        == MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_INPUT_FILE)) {
      isCssError = true;
    }
    metrics.setValue(MetricName.CHROMIUM_CSS_VALIDATION_FAILURE, isCssError ? 1.0 : 0.0);
    // A nonzero exit code is mapped to a message, optionally counted by name, and logged with no
    // arguments.
    if (errorCode != 0) {
      final MessageCode errorMessage = ErrorCodeMapper.fromErrorCode(errorCode);
      if (processorContext.getAppConfigExposed().isErrorMetricsEnabled()) {
        metrics.recordError(
            ConversionUtils.getConversionErrorCode(MetricName.CHROMIUM_PREPROCESSING_ERROR),
            errorMessage.name());
      }
      LogUtil.log(errorMessage, new String[0]);
    }
  }

}
