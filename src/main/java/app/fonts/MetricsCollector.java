/*
 * Accumulates integer counters for a fixed set of font and file metrics, each paired with a unit,
 * and sends them to ProfilerScope. Callers increment known names and then call report, which sends
 * every counter and resets all of them to zero, so each report covers only the increments since
 * the previous one.
 */
package app.fonts;

import a.c.profiler.ProfilerScope;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used for collecting metrics which are reported to ProfilerScope.
 */
public class MetricsCollector
{
    // String tuples for metric name and accompanying unit...
    private static String[][] METRICS = {
            {"ttfFontCount", "fonts"},
            {"otfFontCount", "fonts"},
            {"totalFontCount", "fonts"},
            {"unsupportedFontCount", "fonts"},
            {"invalidFontCount", "fonts"},
            {"correctedFontCount", "fonts"},
            {"unusedFontCount", "fonts"},
            {"unusedFontSize", "bytes"},
            {"subsetFontCount", "fonts"},
            {"subsetFontOriginalSize", "bytes"},
            {"subsetFontFinalSize", "bytes"},
            {"missingGlyfLocaCount", "fonts"},
            {"originalFileSize", "bytes"},
            {"finalFileSize", "bytes"},
            {"errorStatus", "errors"}
    };

    private class Metric
    {
        private int count;
        private String unit;

        public Metric(int count, String unit)
        {
            this.count = count;
            this.unit = unit;
        }
    }

    /**
     * Holds exactly the names listed in METRICS; reset rebuilds it, so no other key ever enters.
     */
    private Map<String, Metric> counters = new HashMap<>();


    public MetricsCollector()
    {
        reset();
    }

    public void increment(String key, int value)
    {
        Metric counter = counters.get(key);

        // An unlisted key trips the assertion when assertions are enabled and is otherwise dropped
        // silently.
        if(counter == null)
        {
            assert false : "Unexpected metric encountered!";
            return;
        }
        else
        {
            counter.count += value;
        }

        counters.put(key, counter);
    }

    public void report()
    {
        // Zero counters are sent too; for example, incrementing ttfFontCount by 3 twice reports 6,
        // and the reset below returns it to 0.
        for(String key : counters.keySet())
        {
            Metric counter = counters.get(key);
            ProfilerScope.addCounter("Encoger." + key, counter.count, counter.unit);
        }

        reset();
    }

    public void reset()
    {
        counters.clear();
        for(String[] metric : METRICS)
        {
            counters.put(metric[0], new Metric(0, metric[1]));
        }
    }


}
