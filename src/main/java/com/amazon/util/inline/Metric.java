/*
 * Immutable record of one measurement (name, optional dimension, value, group and type), plus a
 * mutable alias that MetricsWriter uses as the output key when dimension rewriting is requested.
 */
package com.amazon.util.inline;

public class Metric{

	private final String name;
	private final String dimension;
	private final long value;
	private final String group;
	private final MetricType type;
	private String alias; //used as the metric name when dimensions are rewritten

	public Metric(String name, String dimension, long value, String group, final MetricType type) {
		super();
		this.name = name;
		this.dimension = dimension;
		this.value = value;
		this.group = group;
		this.type = type;
	}

	public String getName() { return name; }

	public String getDimension() { return dimension; }

	public long getValue() { return value; }

	public String getGroup() { return group; }

	public MetricType getType() { return type; }

	public String getAlias() { return alias; }

	public void setAlias(final String alias) { this.alias = alias; }
	
	/**
	 * The type selects which output section MetricsWriter puts the value in.
	 */
	public static enum MetricType{
		COUNT_METRIC,
		TIME_METRIC,
		ERROR_METRIC
		;
	}
}
