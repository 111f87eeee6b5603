/*
 * Splits the book's HTML file map into preprocessing work. The file paths are partitioned into
 * chunks of chunkSize, and each chunk becomes one PREPROCESSOR message carrying a
 * ConversionSettings built from the conversion context, the app config and the book config.
 * Settings match across chunks except for the files added, and PreprocessorActivity runs each
 * message.
 */
package com.amazon.adapter.activity.task;

import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.model.IntRange;
import com.amazon.adapter.timing.Partitioner;
import com.amazon.adapter.workflow.activity.transform.ActivityMessage;
import com.amazon.conversion.errors.StringConstants;
import com.amazon.html.analysis.ConversionSettings;
import com.amazon.reflow.layout.TextDefaults;
import org.apache.commons.lang3.Validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreprocessorWorkProvider extends SingleInputWorker {

  private final ConversionContext context;
  private final ConversionConfig appConfig;
  private final ReflowSettings bookConfig;
  private final String cssPath;
  private final int chunkSize;
  private final String fallbackValue;

  public PreprocessorWorkProvider(final ConversionContext processorContext,
      final ConversionConfig appConfig,
      final ReflowSettings bookConfig,
      final String cssPath,
      final int chunkSize,
      final String fallbackValue) {
    this.context = processorContext;
    this.appConfig = appConfig;
    this.bookConfig = bookConfig;
    this.cssPath = cssPath;
    this.chunkSize = chunkSize;
    this.fallbackValue = fallbackValue;
  }

  @Override
  public List<ActivityMessage> split(final ActivityMessage activityMessage) throws Exception {
    // Only HTML_FILE_MAP_INPUT messages are accepted; the payload is taken to be a map from file
    // path to the string stored for it.
    Validate.isTrue("HTML_FILE_MAP_INPUT".equals(activityMessage.getKey()),
        "Invalid input to the preprocessor work provider activity");
    Map<String, String> htmlMap = (Map<String, String>) activityMessage.getPayload();
    // The chunk index i later becomes the message id, so ids run 0, 1, 2 and so on in partition
    // order.
    List<List<String>> partitions = Partitioner.partition
        (new ArrayList<>(htmlMap.keySet()), chunkSize);
    List<ActivityMessage> workList = new ArrayList<>(chunkSize);
    for (int i = 0; i < partitions.size(); i++) {
      List<String> p = partitions.get(i);
      ConversionSettings conversionSettings = new ConversionSettings();
      for (String path : p) {
        // Each chunk gets only its own files, while setExtraOptions below receives the whole map
        // for every chunk.
        conversionSettings.addHtmlFile(path, htmlMap.get(path));
      }
      conversionSettings.setExtraOptions(htmlMap);
      // Renditions, writing mode and line height come from the conversion context; line height
      // depends on the primary language.
      conversionSettings.setRenditionSettings(context.getRenditionSettings().getRenditions());
      conversionSettings.setOutputEncoding("UTF-8");
      conversionSettings.setWorkingDir(cssPath);
      conversionSettings.setInlineCSS(true);
      conversionSettings.setURLRelative(true);
      conversionSettings
          .setOpfWritingMode(context.getReaderSettings().getLayoutDirection().getCSSPropertyString());
      conversionSettings
          .setLineHeightNormal(TextDefaults.lineHeightFor(context.getReaderSettings().getPrimaryLanguage()));

      conversionSettings.setSkipKeepTogetherBreakInside(bookConfig.isSkipKeepTogetherBreakInside());

      // App config relativization flags are copied first. Margins and padding are also relativized
      // when the book config asks for it.
      conversionSettings.setRelativizeUnits(appConfig.isCompleteRelativization());
      conversionSettings.setFontSizeRelativize(appConfig.isFontSizeRelativization());
      conversionSettings.setLineHeightRelativize(appConfig.isLineHeightRelativization());
      conversionSettings.setTextIndentRelativize(appConfig.isTextIndentRelativization());
      conversionSettings.setMarginRelativize(appConfig.isMarginRelativization() || bookConfig.isRelativizeMarginsAndPadding());
      conversionSettings.setPaddingRelativize(appConfig.isPaddingRelativization() || bookConfig.isRelativizeMarginsAndPadding());
      conversionSettings
          .setReleaseVersion(
              bookConfig.isUseRelease42() ? "4.2" : "4.1");

      // Failures are skipped when the book ignores errors, forces conversion or is fixed layout; a
      // reflowable book with force conversion set, for example, skips them.
      boolean skipFailures =
          bookConfig.isIgnoreErrors() || bookConfig.isForceConversion() || context.getReaderSettings()
              .isFixedLayout();
      conversionSettings.setSkipFailures(skipFailures);
      conversionSettings.setEnableMathML(bookConfig.isMathMLEnabled());
      // The locale is set only when math speech is on.
      if (bookConfig.isMathSpeechEnabled()) {
        conversionSettings.setMathSpeechEnabled(true);
        //no defaulting
        conversionSettings.setMathSpeechLocale(fallbackValue);
      }

      conversionSettings.setAllowLineBreak(bookConfig.isAllowLineBreak());
      conversionSettings.setAllowOverflow(bookConfig.isAllowOverflow());
      // Unbalanced curly braces raise an error for every publisher type except the one compared
      // here.
      conversionSettings.setThrowErrorForUnbalancedCurlyBraces(
          bookConfig.getConfigType() != StringConstants.PublisherType.KindleDocuments);

      // This block must stay after the relativization setters above: for fixed layout it turns all
      // six relativization flags back off and switches on auto-unit and viewport handling.
      if (context.getReaderSettings().isFixedLayout()) {
        conversionSettings.setRelativizeUnits(false);
        conversionSettings.setFontSizeRelativize(false);
        conversionSettings.setLineHeightRelativize(false);
        conversionSettings.setTextIndentRelativize(false);
        conversionSettings.setMarginRelativize(false);
        conversionSettings.setPaddingRelativize(false);
        conversionSettings.setHandleAutoUnit(true);
        conversionSettings.setHandleDropCaps(false);
        // The page range start becomes the viewport width and its end the height; with no range,
        // the viewport size is left unset.
        IntRange screenDims = context.getReaderSettings().getPageRange();
        if (screenDims != null) {
          conversionSettings.setViewPortWidth(screenDims.getStart());
          conversionSettings.setViewPortHeight(screenDims.getEnd());
        }
        conversionSettings.setHandleViewPort(true);
        conversionSettings.setFixedLayout(true);
      }
      conversionSettings.setIgnoreMobi7MediaQuery(true);
      conversionSettings.setTransformMobi8MediaQuery(true);
      conversionSettings.setAllowInlineBlockConversion(bookConfig.isFontSizeRelativized());
      // The PREPROCESSOR key matches the check in PreprocessorActivity.
      ActivityMessage worker = new ActivityMessage(i, conversionSettings, "PREPROCESSOR");
      workList.add(worker);
    }
    return workList;
  }
}
