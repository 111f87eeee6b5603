/*
 * Holds three string-keyed metric maps: counts as doubles, times and errors as longs. save writes
 * them as one JSON object with a nested object per map, keyed by the COUNT_METRICS, TIME_METRICS
 * and ERROR_METRICS values. load reads such a file and feeds its entries through the same put
 * methods, so loaded keys overwrite existing ones and other keys are kept. The getters return the
 * live maps, which MetricsRecorderImpl reads and iterates directly.
 */
package com.amazon.adapter.epub2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;

public class MetricsStore {
    /**
     * Each put replaces any earlier value for the key; MetricsRecorderImpl also keeps its 0/1
     * flags here.
     */
    private final Map<String, Double> countMetrics = new HashMap<String, Double>();
    private final Map<String, Long> timeMetrics = new HashMap<String, Long>();
    private final Map<String, Long> errorMetrics = new HashMap<String, Long>();

    public void putCount(String key, double d) {
        countMetrics.put(key, d);
    }

    public void putTime(String key, long time) {
        timeMetrics.put(key, time);
    }

    public Map<String, Double> getCountMetrics() {
        return countMetrics;
    }

    public Map<String, Long> getTimeMetrics() {
        return timeMetrics;
    }

    public Map<String, Long> getErrorMetrics() {
        return errorMetrics;
    }

    /**
     * Save JSON to output File
     * @param outputFilePath
     *            {@link String} - Output JSON file path
     * @throws IOException
     */
    public void save(String outputFilePath) throws IOException {

        // A null, empty or whitespace-only path throws IllegalArgumentException before any file is
        // opened.
        Validate.notBlank(outputFilePath, "Input File Path cannot be blank");
        JsonObject output = new JsonObject();

        // Add count to the root object
        JsonObject countObj = new JsonObject();
        for (Entry<String, Double> count : countMetrics.entrySet()) {
            countObj.addProperty(count.getKey(), count.getValue());
        }
        // Each group is added even when its map is empty, so a saved file always holds all three
        // group keys.
        output.add(MetricName.COUNT_METRICS.getValue(), countObj);

        JsonObject timeObj = new JsonObject();
        for (Entry<String, Long> count : timeMetrics.entrySet()) {
            timeObj.addProperty(count.getKey(), count.getValue());
        }
        output.add(MetricName.TIME_METRICS.getValue(), timeObj);

        JsonObject errorObj = new JsonObject();
        for (Entry<String, Long> count : errorMetrics.entrySet()) {
            errorObj.addProperty(count.getKey(), count.getValue());
        }
        output.add(MetricName.ERROR_METRICS.getValue(), errorObj);

        // Creates or truncates the file and writes the whole object as one UTF-8 line;
        // try-with-resources flushes and closes the writer even if writing fails.
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFilePath), "UTF-8"))) {
            writer.write(output.toString());
        }
    }

    public void load (final String inputJson) throws IOException {

        // Rejects null, empty and whitespace-only paths with IllegalArgumentException.
        Validate.notBlank(inputJson, "Input JSON File Path cannot be null");
        //Get JSON object from the json string
        // The file is read with the platform default charset, while save writes UTF-8, so
        // non-ASCII keys may not round-trip.
        final String fileString = FileUtils.readFileToString(new File(inputJson));

        // Parse the metric groups
        JsonObject root = (JsonObject) JsonParser.parseString(fileString);
        // Unknown top-level keys are ignored, and a missing group leaves that map as it was. The
        // root and each group must be JSON objects, or the cast throws ClassCastException.
        for (Entry<String, JsonElement> entry : root.entrySet()) {
            if (MetricName.COUNT_METRICS.getValue().equals(entry.getKey())) {
                loadCountMetrics((JsonObject) entry.getValue());
            }
            if (MetricName.TIME_METRICS.getValue().equals(entry.getKey())) {
                loadTimeMetrics((JsonObject) entry.getValue());
            }
            if (MetricName.ERROR_METRICS.getValue().equals(entry.getKey())) {
                loadErrorMetrics((JsonObject) entry.getValue());
            }
        }
    }

    private void loadCountMetrics (JsonObject jsonCountMetrics) {
        Validate.notNull(jsonCountMetrics, "Input JSON Object cannot be null");
        Set<Entry<String, JsonElement>> metrics = (jsonCountMetrics.entrySet());
        if (metrics == null)
            return;
        for (Entry<String, JsonElement> metric : metrics) {
            // A non-numeric value makes getAsDouble throw, and the entries read before it stay
            // stored.
            putCount(metric.getKey(), metric.getValue().getAsDouble());
        }
    }

    private void loadTimeMetrics (JsonObject jsonTimeMetrics) {
        Validate.notNull(jsonTimeMetrics, "Input JSON Object cannot be null");
        Set<Entry<String, JsonElement>> metrics = (jsonTimeMetrics.entrySet());
        if (metrics == null)
            return;
        for (Entry<String, JsonElement> metric : metrics) {
            // Values are read as longs, the same type putTime stores.
            putTime(metric.getKey(), metric.getValue().getAsLong());
        }
    }

    private void loadErrorMetrics (JsonObject jsonErrorMetrics) {
        Validate.notNull(jsonErrorMetrics, "Input JSON Object cannot be null");
        Set<Entry<String, JsonElement>> metrics = (jsonErrorMetrics.entrySet());
        if (metrics == null)
            return;
        for (Entry<String, JsonElement> metric : metrics) {
            putError(metric.getKey(), metric.getValue().getAsLong());
        }
    }

    /**
     * Empties the maps in place, so map references obtained earlier from the getters also see them
     * empty.
     */
    public void clear() {
        countMetrics.clear();
        timeMetrics.clear();
        errorMetrics.clear();
    }

    /**
     * Overwrites any earlier value for the key; MetricsRecorderImpl always passes 1.
     */
    public void putError(String key, long value) {
        errorMetrics.put(key, value);
    }
}
