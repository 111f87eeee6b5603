/*
 * Records metrics into one MetricsStore and prefixes every key with the construction-time
 * MetricName value plus a dot. Counts and flags go into the count map, with flags stored as 1 or
 * 0. Timings go under a key ending in the TIME name, and errors go under a key holding ERROR with
 * the value 1. recordCategory scans the counts to set a 0/1 summary. writeToFile and readFromFile
 * persist through the store and log a warning on an I/O failure.
 */
package com.amazon.adapter.epub2;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Map.Entry;

public class MetricsRecorderImpl implements MetricsRecorder {

    private final MetricsStore store;

    private final String prefix;

    private final static Logger2 logger = MessageLoaderFactory.getInstance();

    public MetricsRecorderImpl(MetricName metricsName) {
        this.prefix = metricsName.getValue();
        this.store = new MetricsStore();
    }

    @Override
    public void recordCategory(MetricName storage, MetricCategory category) {
        if (category == null) {
            return;
        }

        Map<String, Double> metrics = store.getCountMetrics();
        // Writing the storage key as 0 before the loop means it stays 0 unless a match is found.
        // The write inside the loop then replaces an existing entry rather than adding one, and
        // the loop breaks right after it.
        setValue(storage.getValue(), 0);
        for (Entry<String, Double> entry : metrics.entrySet()) {
            String truncatedKey = entry.getKey();
            // strip the prefix up to the first dot from the key
            truncatedKey = truncatedKey.substring(truncatedKey.indexOf(Symbols.DOT) + 1);
            // A key "p.x" becomes "x", and "p.x.y" becomes "x.y". A key with no dot stays whole
            // because indexOf gives -1. A null lookup result is skipped.
            MetricName metricName = MetricName.getValueOf(truncatedKey);
            // Only a count of exactly 1.0 marks the category as present, which is how setFlag
            // stores true.
            if (metricName != null && metricName.getCategory() == category && entry.getValue() == 1.0) {

                setValue(storage.getValue(), 1);
                break;
            }
        }
    }

    @Override
    public void setValue(MetricName name, double value) {
        setValue(name.getValue(), value);
    }

    @Override
    public void addValue(MetricName name, double value) {
        addValue(name.getValue(), value);
    }

    @Override
    public void setFlag(MetricName name, boolean value) {
        // true is stored as 1 and false as 0, so flags share the count map with numeric values.
        setValue(name, value ? 1 : 0);
    }

    @Override
    public void setFlag(String name, boolean value) {
        setValue(name, value ? 1 : 0);
    }

    @Override
    public void setValue(String name, double value) {
        String key = prefixKey(name);
        store.putCount(key, value);
    }

    @Override
    public void addValue(String name, double value) {
        String key = prefixKey(name);
        // A missing key starts from the added value alone: adding 2 to an absent key stores 2, and
        // then adding 3 stores 5.
        Double currentVal = store.getCountMetrics().get(key);
        Double newVal = (currentVal == null ? value : value + currentVal);
        store.putCount(key, newVal);
    }

    private String prefixKey(String name) {
        return prefix + Symbols.DOT + name;
    }

    @Override
    public void recordError(MetricName name, String value) {
        recordError(name.getValue(), value);
    }

    @Override
    public void recordError(MetricName name) {
        // The stored value is always 1, so repeated calls mark the error but don't count
        // occurrences.
        String key = prefix + Symbols.DOT + name.getValue() + Symbols.DOT + MetricName.ERROR;
        store.putError(key, 1);
    }

    @Override
    public void recordError(String name, String value) {
        // The error text becomes the last key segment, so each distinct text gets its own entry.
        String key = prefix + Symbols.DOT + name + Symbols.DOT + MetricName.ERROR + Symbols.DOT + value;
        store.putError(key, 1);
    }

    @Override
    public void setTime(MetricName name, long value) {
        setTime(name.getValue(), value);
    }

    @Override
    public void setTime(String name, long value) {
        // A later call overwrites the earlier time; getTime builds this identical key to read it
        // back.
        String key = prefix + Symbols.DOT + name + Symbols.DOT + MetricName.TIME.getValue();
        store.putTime(key, value);
    }

    @Override
    public void writeToFile(String filename) {
        try {
            store.save(filename);
        } catch (IOException e) {
            logger.warning(MessageCode.YJ_ADAPTER_WARNING_RESOURCE_NOT_FOUND,Arrays.toString(e.getStackTrace()));
        }
    }

    @Override
    public MetricsStore readFromFile(String filename) {
        // Loads into a new store and returns it, leaving the recorder's own store untouched. On an
        // I/O error the warning is logged and the returned store is empty.
        MetricsStore copy = new MetricsStore();
        try {
            copy.load(filename);
        } catch (IOException e) {
            logger.warning(MessageCode.YJ_ADAPTER_WARNING_RESOURCE_NOT_FOUND,Arrays.toString(e.getStackTrace()));
        }
        return copy;
    }

    @Override
    public void reset() {
        store.clear();
    }

    @Override
    public long getTime(String name) {
        String key = prefix + Symbols.DOT + name + Symbols.DOT + MetricName.TIME.getValue();
        Map<String, Long> metrics = store.getTimeMetrics();
        // A missing time reads as 0, the same as a recorded zero.
        if (metrics.containsKey(key))
            return metrics.get(key);
        else
            return 0;
    }

    @Override
    public double getValue(String name) {
        String key = prefix + Symbols.DOT + name;
        Map<String, Double> metrics = store.getCountMetrics();
        // A missing key reads as 0, the same as a flag set to false.
        if (metrics.containsKey(key))
            return metrics.get(key);
        else
            return 0;
    }
}
