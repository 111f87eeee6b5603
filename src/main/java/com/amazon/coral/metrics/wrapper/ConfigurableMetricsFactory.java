package com.amazon.coral.metrics.wrapper;

import com.amazon.coral.metrics.MetricRecorder;
import com.amazon.coral.metrics.NoopReporterLookup;
import com.amazon.coral.metrics.ReporterProvider;
import com.amazon.coral.metrics.wrapper.ReporterLookup;
import com.amazon.coral.metrics.ReporterRegistry;
import com.amazon.coral.metrics.format.ReporterFactory;
import com.amazon.coral.metrics.system.CompilationTimeCollector;
import com.amazon.coral.metrics.system.CpuUsageCollector;
import com.amazon.coral.metrics.system.DiskUsageCollector;
import com.amazon.coral.metrics.system.FileDescriptorCollector;
import com.amazon.coral.metrics.system.GarbageCollectionCollector;
import com.amazon.coral.metrics.system.MemoryCollector;
import com.amazon.coral.metrics.system.MetricCollector;
import com.amazon.coral.metrics.system.NetworkTrafficCollector;
import com.amazon.coral.metrics.system.ThreadCountCollector;
import com.amazon.coral.metrics.system.UptimeCollector;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** <p>Configurable ReporterLookup. The underlying lookup is built lazily from the configured reporter factories; when
 * it is built, the system sensors are scheduled. Every recorder created is tagged with the PID and, when set, the
 * Marketplace and Program. */
public class ConfigurableMetricsFactory implements ReporterLookup {

    private static final int DEFAULT_INTERVAL = 60;
    private MetricCollector[] sensors = defaultSensors();
    private int intervalSeconds = DEFAULT_INTERVAL;
    /**
     * Despite its name, holds the reporter factories; null or empty yields a no-op lookup.
     */
    private ReporterFactory[] sensorsByName = null;
    private boolean enabled = true;
    private String marketplace = null;
    private String program = null;
    private volatile ReporterLookup metricsFactory;
    /**
     * Cached once for the process; unsynchronized, so a race only computes the same value twice.
     */
    private static String pid;

    /** @return a fresh copy of the default set of system sensors. */
    public static MetricCollector[] getDefaultSensors() {
        return defaultSensors();
    }

    /** Sets whether or not this class should provide MetricEvents that do actual recording and reporting.  If false,
    * then a NoopReporterLookup will be used. */
    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    /** Sets the Marketplace (Domain) to associate with the Metrics generated */
    public void setMarketplace(String marketplace) {
        this.marketplace = marketplace;
    }

    /** Sets the Program to associate with the Metrics generated */
    public void setProgram(String program) {
        this.program = program;
    }

    /** Sets the system sensors to schedule at regular intervals. */
    public void setSensors(List<MetricCollector> sensors) {
        setSensors(sensors.toArray(new MetricCollector[sensors.size()]));
    }

    /** Sets the system sensors to schedule at regular intervals. */
    public void setSensors(MetricCollector... sensors) {
        // Stores the array as given, not a copy.
        this.sensors = sensors;
    }

    /** Adds the system sensors to the schedule at regular intervals. */
    public void addSensors(MetricCollector... sensors) {
        appendSensors(sensors);
    }

    /** Adds the system sensors to the schedule at regular intervals. */
    public void addSensors(Collection<MetricCollector> sensors) {
        appendSensors(sensors);
    }

    /** Adds the provided sensors to the set of sensors scheduled at regular intervals. */
    public void appendSensors(Collection<MetricCollector> sensors) {
        appendSensors(sensors.toArray(new MetricCollector[sensors.size()]));
    }

    /** Adds the provided sensors to the set of sensors scheduled at regular intervals. */
    public void appendSensors(MetricCollector... sensors) {
        setSensors(concat(this.sensors, sensors));
    }

    /** Returns a copy of the sensors that will be scheduled at regular intervals.  This defaults to the
     * ConfigurableMetricsFactory.getDefaultSensors() and/or anything set or appended with setSensors or appendSensors.
     * @see #getDefaultSensors() */
    public MetricCollector[] getSensors() {
        return this.sensors.clone();
    }

    static <T> T[] concat(T[] first, T[] second) {
        // Result has the array type of first; e.g. lengths 9 and 2 give 11 elements in order.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /** Sets the interval upon which system sensors will be scheduled to update. */
    public void setIntervalSeconds(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    /** Sets the reporter factories that back the recorders created by this factory. */
    public void setSensorsByName(List<ReporterFactory> reporterFactories) {
        setSensorsByName(reporterFactories.toArray(new ReporterFactory[reporterFactories.size()]));
    }

    /** Sets the reporter factories that back the recorders created by this factory. */
    public void setSensorsByName(ReporterFactory... sensors) {
        this.sensorsByName = sensors.clone();
    }

    @Override
    public MetricRecorder createRecorder() {
        MetricRecorder delegate = this.getMetricsFactory().createRecorder();
        delegate = this.decorate(delegate);
        // Wrapped so getLookup on any recorder returns this factory and not the built lookup.
        return new DelegatingMetrics(delegate) {
            @Override
            public ReporterLookup getLookup() {
                return ConfigurableMetricsFactory.this;
            }
        };
    }

    protected ReporterLookup getMetricsFactory() {
        ReporterLookup result;

        result = this.metricsFactory;
        if (result != null) {
            return result;
        }
        // Double-checked with the volatile field so the lookup is built, and sensors scheduled,
        // only once.
        synchronized (this) {
            result = this.metricsFactory;
            if (result == null) {
                result = this.buildFactory();
                this.metricsFactory = result;
                if (!(result instanceof NoopReporterLookup)) {
                    // Only real lookups are registered; the no-op one is not.
                    ReporterRegistry.register(result, true);
                }
            }
        }
        return result;
    }

    private ReporterLookup buildFactory() {
        // Disabled or unconfigured gives a no-op lookup, and then sensors are never scheduled.
        if (this.sensorsByName == null || this.sensorsByName.length == 0 || !this.enabled) {
            return new NoopReporterLookup();
        }

        ReporterProvider factory = new ReporterProvider(this.sensorsByName);
        scheduleSensors();
        return factory;
    }

    protected void scheduleSensors() {
        if (sensors != null && sensors.length > 0) {
            // The scheduler records through this factory, so sensor events carry the PID and other
            // tags too.
            new JmxSensorScheduler(this, intervalSeconds, sensors);
        }
    }

    private MetricRecorder decorate(MetricRecorder input) {
        // Set on each recorder this factory creates; Marketplace and Program are set only when
        // non-null.
        input.setProperty("PID", processId());
        if (marketplace != null) {
            input.setProperty("Marketplace", marketplace);
        }
        if (program != null) {
            input.setProperty("Program", program);
        }
        return input;
    }

    private static String processId() {
        if (pid == null) {
            // The runtime name, which on common JVMs is "pid@host".
            pid = ManagementFactory.getRuntimeMXBean().getName();
        }
        return pid;
    }

    private static MetricCollector[] defaultSensors() {
        MetricCollector[] ret = {new DiskUsageCollector(), new FileDescriptorCollector(), new CpuUsageCollector(),
                new NetworkTrafficCollector(), new ThreadCountCollector(), new MemoryCollector(),
                new UptimeCollector(), new GarbageCollectionCollector(), new CompilationTimeCollector()};
        return ret;
    }

}
