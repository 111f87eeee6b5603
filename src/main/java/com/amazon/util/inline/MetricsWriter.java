/*
 * Collects metrics in a set and writes them as one JSON object to a file, grouping the values
 * under CountMetrics, TimeMetrics and ErrorMetrics by metric type. Sections with no entries are
 * left out, so a writer with no metrics writes {}.
 */
package com.amazon.util.inline;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;

public class MetricsWriter {

	/**
	 * Metric does not override equals or hashCode, so this set keeps every added instance, even
	 * ones with equal fields.
	 */
	private final Set<Metric> metrics = new HashSet<>();

	public Set<Metric> getMetrics() { return metrics; }

	public void addMetric(String name, String dimension, long value, String group, final Metric.MetricType type) {
		Metric metric = new Metric(name, dimension, value, group, type);
		metrics.add(metric);
	}

	public void addMetric(final Metric metric) {
		metrics.add(metric);
	}


	public void write(final String filepath, final boolean rewiteDimension) throws  IOException {

		// Null, empty and whitespace-only paths are rejected before any file is opened.
		if(StringUtils.isBlank(filepath)){
			throw new IllegalArgumentException("Filepath cannot be null");
		}

		JSONObject json = new JSONObject();

		JSONObject countMetric = new JSONObject();
		JSONObject timeMetric = new JSONObject();
		JSONObject errorMetric = new JSONObject();


		for (Metric metric : metrics) {

			// A null dimension leaves the bare name; otherwise it is appended after a dot, so name
			// pages with dimension html gives pages.html.
			String dimension = metric.getDimension() == null ? "" : "."+metric.getDimension();
			String metricName = metric.getName()+ dimension;
			if(rewiteDimension){
				// With rewriting on, the alias replaces the whole key; metrics sharing a key in
				// one section overwrite each other, and the one left depends on set iteration
				// order.
				metricName = metric.getAlias();
			}
			
			switch (metric.getType()) {

			case COUNT_METRIC:
				countMetric.put(metricName, metric.getValue());
				break;
				
			case TIME_METRIC:
				timeMetric.put(metricName, metric.getValue());
				break;
				
			case ERROR_METRIC:
				errorMetric.put(metricName, metric.getValue());
				break;

			default:
				break;
			}
		}

		if(countMetric.size() > 0 ){
			json.put("CountMetrics", countMetric);
		}

		if(timeMetric.size() > 0 ){
			json.put("TimeMetrics", timeMetric);
		}

		if(errorMetric.size() > 0 ){
			json.put("ErrorMetrics", errorMetric);
		}

		// Creates or truncates the file and writes UTF-8; try-with-resources closes the writers in
		// reverse order, which flushes the buffer.
		try(final FileOutputStream fos = new FileOutputStream(filepath);
				final OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
				final Writer writer = new BufferedWriter(osw)){
			writer.write(json.toString());
		}
	}
}
