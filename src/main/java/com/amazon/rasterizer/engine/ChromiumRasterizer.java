/*
 * Runs rasterization through a Node.js wrapper script for Chromium, as one AbstractRasterizer
 * engine. Paths to Node, Chromium, the scripts folder and the CSS home are read when each instance
 * is built, from environment variables or lower-cased system properties, and default to ".".
 * selectTasks chooses this engine's requests and caches that choice. getEnvironment and getCommand
 * then describe the process to run for the inherited input and output files.
 */
package com.amazon.rasterizer.engine;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.rasterizer.AbstractRasterizer;
import com.amazon.rasterizer.ImageFormat2;
import com.amazon.rasterizer.model.RasterRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ChromiumRasterizer extends AbstractRasterizer {
  private final String nodePath = EnvironmentUtil.getEnvOrProperty(
      NODEJS_PATH_KEY, ".");
  private final String chromiumPath = EnvironmentUtil.getEnvOrProperty(
      CHROMIUM_PATH_KEY, ".");
  /**
   * With nothing configured this is "./chromium-wrapper.js".
   */
  private final String wrapperScriptPath = EnvironmentUtil.getEnvOrProperty(
      "PREPROCESS_JS_SCRIPTS_PATH", ".") + WRAPPER_SCRIPT_PATH;
  private final String cssHomeDir2 = EnvironmentUtil.getEnvOrProperty(
      CSS_HOME_DIR_KEY2, ".");
  private final boolean chromiumOnly;
  private final boolean strictPdfFilter;

  public static final Logger2 LOGGER = MessageLoaderFactory.getInstance();
  public static final String WRAPPER_SCRIPT_PATH = "/chromium-wrapper.js";

  private static final String CSS_HOME_DIR_KEY2 = "CSS_HOME_DIR";
  private static final String NODEJS_PATH_KEY = "NODEJS_PATH";
  private static final String CHROMIUM_PATH_KEY = "CHROMIUM_PATH";
  private static final String XDG_DATA_HOME_KEY = "XDG_DATA_HOME";

  public ChromiumRasterizer(File outputDir, boolean chromiumOnly, boolean keepTempFiles,
      boolean strictPdfFilter, MetricsRecorder metricsRecorder) {
    super(outputDir, MessageCode.YJRASTERIZER_ERROR_CHROMIUM_ERROR, keepTempFiles);
    // The PhantomJS engine sets this inherited flag to true instead.
    fontsRequired = false;
    this.chromiumOnly = chromiumOnly;
    this.strictPdfFilter = strictPdfFilter;
    this.metricsRecorder = metricsRecorder;
  }

  public ChromiumRasterizer(File outputDir) {
    this(outputDir, false, false, false, null);
  }

  @Override
  public List<RasterRequest> selectTasks(List<RasterRequest> list) {
    // The first selection is cached in the inherited items field, so later calls return it and
    // ignore their argument.
    if (items != null) {
      return items;
    }
    if (chromiumOnly) {
      LOGGER.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Using Chromium Rasterizer");
      items = list;
      return items;
    } else {
      // Without chromiumOnly, only PDF requests are kept: three non-PDF requests plus two PDF
      // requests yield the two PDFs.
      List<RasterRequest> pdfRequests = list.stream()
              .filter(request -> request.getFormat() == ImageFormat2.PDF)
              .collect(Collectors.toList());
      // If strictPdfFilter is off and some requests were dropped, a zero CHR traffic count is
      // recorded and logged when a recorder exists; the returned list is the same either way.
      if (!strictPdfFilter && pdfRequests.size() != list.size()) {
        if (metricsRecorder != null) {
          metricsRecorder.setValue(MetricName.RASTERIZER_TRAFFIC_BY_ENGINE.getValue() + "CHR",
                  0);
          LOGGER.info(MessageCode.YJ_RASTERIZER_INFO_TRAFFIC_BY_ENGINE, "CHR ," + 0);
        }
        items = pdfRequests;
        return items;
      }
      items = pdfRequests;
      return items;
    }
  }

  @Override
  protected Map<String, String> getEnvironment() {
    Map<String, String> map = new HashMap<>();
    map.put(CSS_HOME_DIR_KEY2, cssHomeDir2);
    map.put(CHROMIUM_PATH_KEY, chromiumPath);
    // XDG_DATA_HOME reuses the Chromium path rather than a setting of its own.
    map.put(XDG_DATA_HOME_KEY, chromiumPath);
    return map;
  }

  @Override
  protected List<String> getCommand() throws IOException {
    // inputFile, outputFile and outputDir are inherited and must be non-null here; a result looks
    // like node /scripts/chromium-wrapper.js -i /a/in.html -o /a/out.pdf -t /a.
    List<String> execParams = new ArrayList<>();

    execParams.add(nodePath);
    execParams.add(wrapperScriptPath);
    execParams.add("-i");
    execParams.add(inputFile.getAbsolutePath());
    execParams.add("-o");
    execParams.add(outputFile.getAbsolutePath());
    execParams.add("-t");
    execParams.add(outputDir.getAbsolutePath());

    return execParams;
  }
}
