/*
 * Decides, request by request, whether metrics go on to the delegate factory, so that the total
 * sent stays near a target number of requests per minute. Each distinct set of sampling-key
 * property values gets a KeySampler that counts requests and holds a send probability. The
 * SamplingReporter instances made by create() call getOrCreateSampleRate when a request ends,
 * which counts the request and returns that probability. A daemon thread runs RateRebalancer every
 * intervalSeconds to fold the counts into moving averages and reset each key's rate. Request
 * threads and the rebalancer share the samplers map and the rates.
 */
package com.amazon.coral.metrics.format;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class DynamicSamplingReporterFactory implements ReporterFactory {

    /**
     * Names of the properties whose values form a request's key; copied into an unmodifiable set,
     * so later changes to the caller's collection have no effect.
     */
    private final Set<String> samplingKeys;

    private final ReporterFactory delegate;
    /**
     * Concurrent because request threads insert keys while the rebalancer thread iterates.
     */
    private final ConcurrentMap<SamplingKey, KeySampler> samplers;
    private final Random random;
    private final double intervalSeconds;
    private final int smoothingWindow;
    private volatile double targetRate;
    /**
     * Target requests per rebalance interval, kept in step with targetRate by setTargetRate;
     * volatile so the rebalancer thread sees updates made on other threads.
     */
    private volatile double targetPerInterval;

    public DynamicSamplingReporterFactory(final long targetRate, final ReporterFactory delegate) {
        this(Collections.singleton("Operation"), targetRate, delegate);
    }

    public DynamicSamplingReporterFactory(final Collection<String> samplingKeys, final long targetRate,
            final ReporterFactory delegate) {
        // Defaults: a smoothing window of 20 intervals and a 15 second interval.
        this(samplingKeys, targetRate, 20, 15, delegate);
    }

    public DynamicSamplingReporterFactory(final Collection<String> samplingKeys, final long targetRate,
            final int smoothingWindow, final long intervalSeconds, final ReporterFactory delegate) {

        super();

        this.samplingKeys = Collections.unmodifiableSet(new HashSet<String>(samplingKeys));
        this.smoothingWindow = smoothingWindow;
        this.delegate = delegate;
        this.samplers = new ConcurrentHashMap<SamplingKey, KeySampler>();
        this.random = new Random(7);
        this.intervalSeconds = intervalSeconds;

        this.targetRate = targetRate;

        // Must run after intervalSeconds is set, because setTargetRate divides by it.
        this.setTargetRate(this.targetRate);

        // A single daemon thread, so the scheduler does not keep the JVM alive.
        final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1,
                new ThreadFactory() {

                    @Override
                    public Thread newThread(final Runnable r) {
                        final Thread thread = new Thread(r, "DynamicSamplingReporterFactory Sampler thread");

                        thread.setDaemon(true);
                        return thread;
                    }
                });

        // The first rebalance happens one interval after construction, so until then every key
        // keeps the starting rate of 1.
        executor.scheduleAtFixedRate(new RateRebalancer(), intervalSeconds, intervalSeconds, TimeUnit.SECONDS);

    }

    public Set<String> getSamplingKeys() {
        return this.samplingKeys;
    }

    public double getSampleRate(final Map<String, String> samplingParams) {
        // Looks up by a SamplingKey built from the map. An unknown key returns 1.
        final KeySampler sampler = this.samplers.get(new SamplingKey(samplingParams));
        if (sampler != null) {
            return sampler.recordRequest();
        } else {
            return 1;
        }
    }

    public ReporterFactory getDelegate() {
        return this.delegate;
    }

    double getOrCreateSampleRate(final Map<String, String> samplingParams) {
        final SamplingKey destinationKey = new SamplingKey(samplingParams);
        KeySampler sampler = this.samplers.get(destinationKey);
        if (sampler == null) {
            final KeySampler temp = new KeySampler(this.smoothingWindow);
            // If two threads create the same key at once, putIfAbsent lets one instance win and
            // both threads use it, so no counts are split.
            sampler = this.samplers.putIfAbsent(destinationKey, temp);
            if (sampler == null) {
                sampler = temp;
            }
        }
        return sampler.recordRequest();
    }

    @Override
    public ChildReporter create() {
        return new SamplingReporter(this, this.random);
    }

    public double getIntervalSeconds() {
        return this.intervalSeconds;
    }

    public double getTargetRate() {
        return this.targetRate;
    }

    public void setTargetRate(final double targetRate) {
        this.targetRate = targetRate;
        // Example: 100 per minute with 15 second intervals gives 60 / 15 = 4 intervals a minute,
        // so 25 per interval.
        this.targetPerInterval = this.targetRate / (60 / this.intervalSeconds);
    }

    public Map<SamplingKey, Double> getSampleRates() {
        final Map<SamplingKey, Double> rates = new HashMap<SamplingKey, Double>();
        for (final Map.Entry<SamplingKey, KeySampler> entry : this.samplers.entrySet()) {
            rates.put(entry.getKey(), entry.getValue().getRate());
        }
        return rates;
    }

    public Map<SamplingKey, Double> getRequestsPerMinute() {

        // Converts a per-interval average into a per-minute one; with 15 second intervals the
        // factor is 4.
        final double rateBreak = 60 / this.intervalSeconds;

        final Map<SamplingKey, Double> averages = new HashMap<SamplingKey, Double>();
        for (final Map.Entry<SamplingKey, KeySampler> entry : this.samplers.entrySet()) {
            averages.put(entry.getKey(), entry.getValue().getAverage() * rateBreak);
        }
        return averages;
    }

    private final class RateRebalancer implements Runnable {

        @Override
        public void run() {
            // the total is the sum of the smoothed per-interval request counts of all keys
            // the total will be used to determine how to apply the target
            double total = 0;

            final double targetPerInterval = DynamicSamplingReporterFactory.this.targetPerInterval;

            // Snapshot, so the loops below and keyTargets index the same samplers; keys added
            // during a run are rebalanced at the next run.
            final KeySampler[] items = DynamicSamplingReporterFactory.this.samplers.values().toArray(
                    new KeySampler[DynamicSamplingReporterFactory.this.samplers.size()]);

            for (final KeySampler sampler : items) {
                // updateAverage also zeroes each key's counter, so every run consumes exactly the
                // counts since the previous run.
                total += sampler.updateAverage();
            }

            // Under the target, every request of every key is sent.
            if (total <= targetPerInterval) {
                for (int i = 0; i < items.length; i++) {
                    items[i].setRate(1);
                }
                return;
            }

            // here we need to balance our rate

            // first we determine ratio of our target to our total
            final double targetProportion = targetPerInterval / total;

            // next we need to find various floor values
            // our actual target value for each group is arrived at by
            // taking our target for all proportion of their current
            // rate

            // the floor is an absolute value, if our actual target is below
            // the floor, we use the floor instead.
            final double floor = targetPerInterval / items.length;

            // this holds our target for each key
            final double[] keyTargets = new double[items.length];

            // Example: target 25, averages 90 and 10, total 100, proportion 0.25, floor 12.5. The
            // first key gets 22.5; the second gets 2.5, below the floor, but its average 10 is
            // also below the floor, so it gets 10. fullSum is 32.5, scale 25 / 32.5 ≈ 0.769, and
            // the rates become about 0.19 and 0.77.
            double fullSum = 0;

            // first we build out the list of key targets and sum them
            for (int i = 0; i < items.length; i++) {
                final double average = items[i].getAverage();
                final double actualTarget = targetProportion * average;

                if (actualTarget < floor) {
                    // we are below the floor, so we need to use either
                    // our current value or the floor value.
                    if (average < floor) {
                        keyTargets[i] = average;
                    } else {
                        keyTargets[i] = floor;
                    }
                } else {
                    keyTargets[i] = actualTarget;
                }

                fullSum += keyTargets[i];
            }

            // apply the scale to the values
            // our ratio will be the appropriate rate
            final double scale = targetPerInterval / fullSum;

            for (int i = 0; i < items.length; i++) {
                final double average = items[i].getAverage();
                final double target = keyTargets[i] * scale;

                // The rate is the share of the key's average traffic to send; setRate caps it at 1
                // when the floor raises a target above the average.
                items[i].setRate(target / average);

            }

        }

    }

    /**
     * Per-key state: requests since the last rebalance, their smoothed average, and the current
     * send probability.
     */
    private static final class KeySampler {
        private final AtomicInteger requestCount = new AtomicInteger();
        private final ExponentialMovingAverage averager;

        private volatile double rate;

        public KeySampler(final int smoothingWindow) {
            this.averager = new ExponentialMovingAverage(smoothingWindow);
            this.rate = 1.0;
        }

        public double updateAverage() {
            // getAndSet reads and zeroes in one atomic step, so each concurrent request is counted
            // in this interval or the next and none is lost.
            final double nrequests = this.requestCount.getAndSet(0);
            return this.averager.update(nrequests);
        }

        public double getAverage() {
            return this.averager.getAverage();
        }

        public double getRate() {
            return this.rate;
        }

        /**
         * Counts the request and returns the rate in one call, so each rate lookup is also counted
         * as traffic.
         */
        public double recordRequest() {
            this.requestCount.incrementAndGet();
            return this.rate;
        }

        public void setRate(final double d) {
            if (d > 1) {
                this.rate = 1;
            } else {
                this.rate = d;
            }
        }
    }

    /**
     * Key equality and hash come from the map contents, so two requests with equal property values
     * share one sampler; the wrapped map must not change after it is used as a key.
     */
    public static final class SamplingKey {
        private final Map<String, String> dimensions;

        public SamplingKey(final Map<String, String> dimensions) {
            this.dimensions = Collections.unmodifiableMap(dimensions);
        }

        @Override
        public boolean equals(final Object o) {
            if (!(o instanceof SamplingKey)) {
                return false;
            }
            return ((SamplingKey) o).getDimensions().equals(this.dimensions);
        }

        @Override
        public int hashCode() {
            return this.dimensions.hashCode();
        }

        public Map<String, String> getDimensions() {
            return this.dimensions;
        }
    }
}
