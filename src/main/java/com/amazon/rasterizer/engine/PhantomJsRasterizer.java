/*
 * Runs rasterization through the PhantomJS binary and its rasterize.js script, as the counterpart
 * of the Chromium engine. The binary and script locations come from phantomjs_home_dir and
 * js_scripts_home_dir, read as environment variables or system properties, and default to the
 * current directory. selectTasks keeps the non-PDF requests, records their count when a metrics
 * recorder is given, and caches the result. getCommand passes the inherited input and output paths
 * as plain positional arguments.
 */
package com.amazon.rasterizer.engine;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.conversion.errors.MessageCode;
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

public class PhantomJsRasterizer extends AbstractRasterizer {
    /**
     * With nothing configured this resolves to "./bin/phantomjs".
     */
    private final String phantomJsPath = EnvironmentUtil.getEnvOrProperty("phantomjs_home_dir", ".") + PHANTOMJS_BIN_PATH;
    private final String rasterizeScriptPath = EnvironmentUtil.getEnvOrProperty("js_scripts_home_dir", ".") + RASTERIZE_SCRIPT_PATH;
    private final String cssHomeDir3 = EnvironmentUtil.getEnvOrProperty(CSS_HOME_DIR_KEY3, ".");
    private final boolean disabled;
    private final boolean forceFilter;

    public static final String RASTERIZE_SCRIPT_PATH = "/scripts/rasterize.js";
    public static final String PHANTOMJS_BIN_PATH = "/bin/phantomjs";

    private static final String CSS_HOME_DIR_KEY3 = "CSS_HOME_DIR";

    public PhantomJsRasterizer(File outputDir, boolean disabled, boolean keepTempFiles, boolean forceFilter,
            MetricsRecorder metricsRecorder) {
        super(outputDir, MessageCode.YJRASTERIZER_ERROR_PHANTOMJS_ERROR, keepTempFiles);
        fontsRequired = true;
        this.disabled = disabled;
        this.forceFilter = forceFilter;
        this.metricsRecorder = metricsRecorder;
    }

    public PhantomJsRasterizer(File outputDir) {
        this(outputDir, false, false, false, null);
    }

    @Override
    public List<RasterRequest> selectTasks(List<RasterRequest> list) {
        // The result is cached after the first call, so a later call ignores its argument.
        if (items != null) {
            return items;
        }
        // A disabled engine takes no work and records no metric.
        if (disabled) {
            items = new ArrayList<>();
            return items;
        } else {
            logger.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Using PhantomJS Rasterizer");
            // Five requests of which two are PDF leave three here, and three is the PJS traffic
            // value recorded below.
            List<RasterRequest> requests = list.stream()
                    .filter(request -> request.getFormat() != ImageFormat2.PDF)
                    .collect(Collectors.toList());
            if (forceFilter || (!requests.isEmpty())) {
                requests = list.stream().filter(request -> request.getFormat() != ImageFormat2.PDF).collect(
                        Collectors.toList());
            }
            if (metricsRecorder != null) {
                metricsRecorder.setValue(MetricName.RASTERIZER_TRAFFIC_BY_ENGINE.getValue() + "PJS",
                        requests.size());
                logger.info(MessageCode.YJ_RASTERIZER_INFO_TRAFFIC_BY_ENGINE, "PJS ," + requests.size());
            }
            items = requests;
            return requests;
        }
    }

    @Override
    protected Map<String, String> getEnvironment() {
        Map<String, String> map = new HashMap<>();
        map.put(CSS_HOME_DIR_KEY3, cssHomeDir3);
        return map;
    }

    @Override
    protected List<String> getCommand() throws IOException {
        // Arguments are the binary, the script, the input path and the output path in that order,
        // with no flags; inputFile and outputFile must be non-null.
        List<String> execParams = new ArrayList<>();
        execParams.add(phantomJsPath);
        execParams.add(rasterizeScriptPath);
        execParams.add(inputFile.getAbsolutePath());
        execParams.add(outputFile.getAbsolutePath());
        return execParams;
    }
}
