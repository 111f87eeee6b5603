/*
 * Collects named timings in one shared instance and reports them to a metrics recorder. Each
 * accumulate call either adds to the stored value or keeps the maximum. reportTo logs and records
 * every entry under its mapped metric name, converting two keys from nanoseconds to milliseconds,
 * then clears the map so the next report starts empty.
 */
package com.amazon.adapter.epub2;

import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TimingTracker {

    private final Map<String, Long> _timings;
    /**
     * Maps each accepted timing key to its metric; reportTo looks up every stored key here.
     */
    private final Map<String, MetricName> _metricNames;
    public static final String separator = "#";

    private final static TimingTracker INSTANCE = new TimingTracker();

    private TimingTracker() {
        _timings = new HashMap<String, Long>();
        _metricNames = new HashMap<String, MetricName>();

        _metricNames.put("totalTime", MetricName.SDK_API);
        _metricNames.put("writeToTextOrDB", MetricName.SDK_SERIALIZE_DOC);

        _metricNames.put("phantomJsStartupTime", MetricName.PHANTOMJS_STARTUP_TIME);
        _metricNames.put("phantomJsLayerTime", MetricName.PHANTOMJS_LAYER_TIME);
        _metricNames.put("phantomJsExitTime", MetricName.PHANTOMJS_EXIT_TIME);
    }

    public Map<String, Long> getTimings() {
        return _timings;
    }

    public static TimingTracker getInstance() {
        return INSTANCE;
    }

    private synchronized void accumulate(final long time, final String namespace) {
        if (_timings.containsKey(namespace)) {
            // The three PhantomJS keys keep the largest value and the others are summed: 5 then 3
            // stores 5 for phantomJsLayerTime but 8 for totalTime.
            if (namespace.equals("phantomJsStartupTime") || namespace.equals("phantomJsLayerTime")
                    || namespace.equals("phantomJsExitTime")) {
                _timings.put(namespace, Math.max(_timings.get(namespace).longValue(), time));
            }
            else {
                _timings.put(namespace, _timings.get(namespace).longValue() + time);
            }
        }
        else {
            _timings.put(namespace, time);
        }
    }

    public void accumulate(final long time, final Class clazz, final String namespace) {
        accumulate(time, namespace);
    }

    private final static Logger2 logger = MessageLoaderFactory.getInstance();

    public void reportTo(final MetricsRecorder metricsRecorder) {

        for (final Map.Entry<String, Long> entry : _timings.entrySet()) {
            long value = entry.getValue();
            if (isWallClockKey(entry.getKey())) {
                // TimeUnit.convert truncates, so 2,500,000 ns becomes 2 ms; other keys are
                // reported as stored.
                value = TimeUnit.MILLISECONDS.convert(entry.getValue(), TimeUnit.NANOSECONDS);
            }

            logger.info(MessageCode.YJ_ADAPTER_INFO_PROFILE_INFO, "Time taken for "
                    + _metricNames.get(entry.getKey()).getValue() + " in milliseconds is : " + value);

            metricsRecorder.setTime(_metricNames.get(entry.getKey()), value);
        }
        // getTimings returns this same map, so anyone holding it sees it emptied here.
        _timings.clear();
    }

    private boolean isWallClockKey(final String key) {
        return key.equals("totalTime") || key.equals("writeToTextOrDB");
    }

}
