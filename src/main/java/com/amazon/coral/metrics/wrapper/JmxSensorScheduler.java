/*
 * Runs a set of system metric collectors at a fixed interval; each run fills one new recorder from
 * the lookup with readings from the platform MBean server. The constructor validates its arguments
 * and schedules the task as a side effect. The instance keeps no state, so callers may discard it.
 * Schedulers built with the public constructor share one daemon thread, so their runs execute one
 * at a time.
 */
package com.amazon.coral.metrics.wrapper;

import com.amazon.coral.metrics.MetricRecorder;
import com.amazon.coral.metrics.wrapper.ReporterLookup;
import com.amazon.coral.metrics.system.MetricCollector;

import java.lang.management.ManagementFactory;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.measure.unit.SI;
import javax.management.MBeanServerConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Scheduler that runs the core system metric collectors at a regular interval. */
class JmxSensorScheduler {

    private static final Log LOG = LogFactory.getLog(JmxSensorScheduler.class);
    /**
     * Created once when the class loads; its daemon thread does not keep the JVM from exiting.
     */
    private static final ScheduledExecutorService executor = createExecutor();

    public JmxSensorScheduler(ReporterLookup factory, int intervalSeconds, MetricCollector... sensors) {
        this(LOG, executor, factory, intervalSeconds, sensors);
    }

    JmxSensorScheduler(final Log log,
                       ScheduledExecutorService sensorExecutor,
                       final ReporterLookup factory,
                       final int intervalSeconds,
                       MetricCollector... sensors) {

        if (log == null) {
            throw new IllegalArgumentException();
        }
        if (sensorExecutor == null) {
            throw new IllegalArgumentException();
        }
        if (factory == null) {
            throw new IllegalArgumentException();
        }
        if (intervalSeconds <= 0) {
            throw new IllegalArgumentException();
        }
        if (sensors == null) {
            throw new IllegalArgumentException();
        }
        for (MetricCollector sensor : sensors) {
            if (sensor == null) {
                throw new IllegalArgumentException();
            }
        }

        // create a closed-over instance of Runnable that executes all of the Sensors using the local MBeanServer
        Runnable sensorTask = new Runnable() {
            final MBeanServerConnection server =
                    ManagementFactory.getPlatformMBeanServer();
            // Copied so later changes to the caller's array do not change what runs.
            final MetricCollector[] sensorArray = sensors.clone();

            @Override
            public void run() {
                // Called first without delay and then every intervalSeconds; a run that overruns
                // the interval delays the next one rather than overlapping it.
                collectOnce(log, server, factory, sensorArray);
            }
        };

        // schedule task to execute every intervalSeconds with initial delay of 0
        sensorExecutor.scheduleAtFixedRate(sensorTask, 0, intervalSeconds, TimeUnit.SECONDS);
    }

    protected static void collectOnce(Log log, MBeanServerConnection server, ReporterLookup factory, MetricCollector... sensors) {
        MetricRecorder event = factory.createRecorder();
        event.setProperty("Operation", "JMX");
        for (final MetricCollector sensor : sensors) {
            // Catching Throwable per sensor lets later sensors still run and keeps the periodic
            // task alive, since an exception escaping run would suppress its later executions.
            try {
                sensor.collect(event, server);
            } catch (Throwable e) {
                log.error("Sensor failure", e);
            }
        }

        long now = System.currentTimeMillis();
        // StartTime and EndTime get the same timestamp and Time is zero seconds, so the collection
        // is recorded as an instant.
        event.record("StartTime", now);
        event.record("EndTime", now);
        event.recordCount("Time", 0, SI.SECOND);
        event.close();
    }

    private static ScheduledExecutorService createExecutor() {
        // single daemon thread that runs the sensors
        ScheduledExecutorService executor =
                Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r);
                        t.setDaemon(true);
                        // The name identifies this thread in thread dumps.
                        t.setName("CoralMetrics : " + JmxSensorScheduler.class.getName());
                        return t;
                    }
                });
        return executor;
    }
}
