package com.amazon.kfxconverter.metrics;

import com.google.gson.JsonElement;

import java.io.File;

import com.amazon.kfxconverter.app.ConversionOptions;
import com.amazon.kfxconverter.util.AppUtils;

/**
 * Reads count metrics from the metrics.json that a conversion leaves in the temp directory.
 */
public final class MetricsReader {

    /**
     * Reads the count metrics associated with given {@link ConversionOptions} and the key of the
     * specific parameter within the count metrics
     *
     * @param options {@link ConversionOptions} of the given job
     * @param key count metric key
     *
     * @return {@link JsonElement} value of the given key
     *
     * @throws Exception on file and metrics reading failures
     */
    public static JsonElement readCountMetrics(ConversionOptions options, String key) throws Exception {
        // For example, with tmpDir "/t" this becomes "/t/conv_tmp/temp/metrics.json".
        String tempLocation = options.tmpDir
            + File.separator + "conv_tmp"
            + File.separator + "temp"
            + File.separator + "metrics.json";
        File metricsFile = new File(tempLocation);
        // A missing file, or a directory at that path, returns null instead of throwing.
        if (!metricsFile.exists() || metricsFile.isDirectory()) {
            return null;
        }
        // Reads the CountMetrics entry at the top level of the file.
        JsonElement countMetricsJson = AppUtils.readMetricsJson(tempLocation).get(MetricKey.COUNT_METRICS.getValue());
        // Returns null when the count metrics entry is JSON null.
        if (countMetricsJson.isJsonNull()) {
            return null;
        }
        return countMetricsJson.getAsJsonObject().get(key);
    }
}
