/*
 * Groups metric values by name and dimensions and collects each group's values in a list, in the
 * order they arrive. write then emits one series per group through MetricFormatter.appendSeries,
 * with the series separated by commas. The map is a plain HashMap, so the order of the series in
 * the output is not defined.
 */
package com.amazon.coral.metrics.format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.amazon.coral.metrics.wrapper.Dimension;

public class MetricsAggregator {
    /**
     * Never cleared here, so a second write emits the same series again, including values added
     * since.
     */
    private HashMap<AggregationKey, List<Double>> aggregates = new HashMap<AggregationKey, List<Double>>();

    public void add(String metricName, double value, javax.measure.unit.Unit<?> unit, Dimension dimension,
            Dimension... dimensions) {

        // The unit is stored in the key but takes no part in equals or hashCode. Values with the
        // same name and dimensions but different units share one list, written with the unit of
        // the key stored first.
        AggregationKey key = new AggregationKey(metricName, unit, dimension, dimensions);

        List<Double> data = aggregates.get(key);

        if (data == null) {
            // Initial capacity of 5; the list grows as needed.
            data = new ArrayList<Double>(5);
            aggregates.put(key, data);
        }
        data.add(value);
    }

    public void write(MetricFormatter formatter,
            StringBuilder json) {
        // A comma is written only between series, so an empty aggregator appends nothing.
        boolean first = true;
        for (Map.Entry<AggregationKey, List<Double>> entry : aggregates.entrySet()) {
            AggregationKey key = entry.getKey();
            List<Double> data = entry.getValue();

            if (!first) {
                json.append(',');
            }
            formatter.appendSeries(json, key.metricName, data, key.unit, key.dimension,
                                   key.dimensions);
            first = false;
        }
    }

    private static class AggregationKey {
        final String metricName;
        final Dimension dimension;
        final Dimension[] dimensions;
        final javax.measure.unit.Unit<?> unit;

        public AggregationKey(String metricName, javax.measure.unit.Unit<?> unit,
                Dimension dimension, Dimension... dimensions) {
            this.metricName = metricName;
            this.dimension = dimension;
            // Copying means later changes to the caller's array cannot alter a key already in the
            // map. A null array throws NullPointerException at dimensions.length.
            this.dimensions = Arrays.copyOf(dimensions, dimensions.length);
            this.unit = unit;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + (dimension == null ? 0 : dimension.hashCode());
            result = prime * result + Arrays.hashCode(dimensions);
            result = prime * result
                    + (metricName == null ? 0 : metricName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof AggregationKey)) {
                return false;
            }
            AggregationKey other = (AggregationKey) obj;
            if (dimension == null) {
                if (other.dimension != null) {
                    return false;
                }
            } else if (!dimension.equals(other.dimension)) {
                return false;
            }
            // Arrays.equals compares element by element in order, so the same dimensions given in
            // a different order form separate groups.
            if (!Arrays.equals(dimensions, other.dimensions)) {
                return false;
            }
            if (metricName == null) {
                if (other.metricName != null) {
                    return false;
                }
            } else if (!metricName.equals(other.metricName)) {
                return false;
            }
            return true;
        }
    }
}
