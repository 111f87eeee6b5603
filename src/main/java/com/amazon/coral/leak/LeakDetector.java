/*
 * Detects resources that become unreachable while their trackers are still open, and logs where
 * each one was created. track samples resources by rate and wraps each sampled one in a weak
 * TrackedReference that is registered with the detector's reference queue and kept in the trackers
 * set, while close takes it out of that set again. A daemon reporter thread waits on the queue and
 * treats a collected reference that is still in the set as a leak: it counts it and passes it to
 * the reporter unless a Bloom filter keyed on type and creation stack, rebuilt hourly, says that
 * site was already reported. System properties read once at class initialisation set the level,
 * record limit and sampling rate, while the log level property is read again for every logged
 * leak.
 */
package com.amazon.coral.leak;

import com.google.common.hash.PrimitiveSink;
import com.google.common.hash.BloomFilter;
import com.google.common.hash.Funnel;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.amazon.coral.logging.LeveledLog;
import com.amazon.coral.logging.LeveledLogs;
import com.amazon.coral.metrics.MetricRecorder;
import com.amazon.coral.monitoring.PeriodicMetrics;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

final class LeakDetector<T> extends TrackerFactory<T> {
    private static final LeveledLog log = LeveledLogs.getLogger(LeakDetector.class);

    private static final long sweepIntervalNanos = TimeUnit.HOURS.toNanos(1);

    static {
        // Each metrics period publishes the leaks counted since the previous one, because
        // reportMetrics swaps the counter back to zero.
        PeriodicMetrics.register(LeakDetector::reportMetrics);
    }

    private static final AtomicInteger leakCount = new AtomicInteger(0);

    private static void reportMetrics(final MetricRecorder metrics) {
        metrics.addCount("LeaksDetected", leakCount.getAndSet(0),
                javax.measure.unit.Unit.ONE);
    }

    /**
     * The second message adds the access and data records only when the tracker kept some; at
     * SIMPLE level they are always empty.
     */
    private static void logLeak(final LeakReport<?> report) {
        final String records = report.describeRecords();
        if (records.isEmpty()) {
            // The level is looked up for each leak, so changing the log level property takes
            // effect without a restart.
            log.log(getLogLevel(), "Leaked resource of type {} detected. This will only log once for each unique "
                            + "stack trace. Stack trace to the leaked resource's creation:\n{}",
                    report.resourceType(),
                    report.stackTrace());
        } else {
            log.log(getLogLevel(), "Leaked resource of type {} detected. This will only log once for each unique "
                            + "stack trace. Stack trace to the leaked resource's creation:\n{}{}",
                    report.resourceType(),
                    report.stackTrace(),
                    records);
        }
    }

    private final String name;
    private final SamplingPolicy sampler;
    private final LeakLevel level;
    /**
     * Holds exactly the references that are tracked and not yet closed; both close and the
     * reporter remove from it, and whichever removal succeeds decides whether the resource counts
     * as released or leaked.
     */
    private final Set<TrackedReference<T>> trackers = ConcurrentHashMap.newKeySet();
    private final ReferenceQueue<T> referenceQueue = new ReferenceQueue<>();
    /**
     * Returned for unsampled resources; it records nothing, and its close ignores the argument.
     */
    private final Tracker<T> noOpTracker = o -> { };
    private final Consumer<LeakReport<?>> reporter;

    /**
     * Null until the reporter's first sweep check; reportNextLeak then replaces it with a new,
     * empty filter once per sweep interval, so each creation site can be logged again after an
     * hour.
     */
    private BloomFilter<TrackedReference> seenStacks;

    /**
     * Both this field and seenStacks are read and written only by the reporter thread in
     * reportNextLeak.
     */
    private long lastSweepNanos = -sweepIntervalNanos;

    /**
     * Constructs a leak detector with the default level.
     *
     * @param name the name of the context in which leaks should be reported
     * @param samplesPerSecond the maximum number of resources to be tracked per
     * second, or zero to disable tracking completely
     * @param reporter a function that reports leaks when they are detected
     */
    private LeakDetector(final String name, final double samplesPerSecond,
            final Consumer<LeakReport<?>> reporter) {
        this(name, samplesPerSecond, reporter, defaultLevel);
    }

    /**
     * Constructs a leak detector.
     *
     * @param name the name of the context in which leaks should be reported
     * @param samplesPerSecond the maximum number of resources to be tracked per
     * second, or zero to disable tracking completely
     * @param reporter a function that reports leaks when they are detected
     * @param level Level of detail to track for staleness detection.
     */
    private LeakDetector(final String name, final double samplesPerSecond,
            final Consumer<LeakReport<?>> reporter,
            final LeakLevel level) {
        this.name = name;
        this.level = level;
        this.sampler = new SamplingPolicy(samplesPerSecond);
        this.reporter = reporter;
    }

    private BloomFilter<TrackedReference> newSeenStacks() {
        // Sized for 100,000 distinct creation sites at a 0.1% false positive rate, so a rare new
        // site may be taken as already seen and not logged, though it is still counted.
        return BloomFilter.create(TrackerFunnel.INSTANCE, 100_000, 0.001);
    }

    /**
     * Constructs a LeakDetector for the given class and starts its reporter thread.
     *
     * @param <T> the type self-reported when the resource is tracked
     * @param type the type reported when this tracks any resources
     * @return an instance of LeakDetector
     */
    public static <T> LeakDetector<T> create(final Class<? extends T> type) {
        // The static rate and default level apply to every detector; each call starts its own
        // reporter thread when the rate is positive.
        final LeakDetector<T> detector = new LeakDetector<>(
                type.getName(), samplesPerSecond, LeakDetector::logLeak);
        startReporter(detector, samplesPerSecond);
        return detector;
    }

    /**
     * Starts a thread that takes collected references from the queue and reports them as leaks.
     */
    private static void startReporter(final LeakDetector<?> detector,
            final double samplesPerSecond) {
        // At a rate of zero no thread starts, and the sampler never tracks anything, so the queue
        // stays empty.
        if (samplesPerSecond > 0) {
            threadFactory.newThread(() -> {
                for (;;) {
                    try {
                        // Blocks until the garbage collector enqueues a reference, so the loop
                        // does not spin.
                        detector.reportNextLeak();
                    } catch (final InterruptedException e) {
                        // Restoring the interrupt flag and returning is the only way this thread
                        // ends; runtime failures are logged and the loop keeps waiting.
                        Thread.currentThread().interrupt();
                        return;
                    } catch (final RuntimeException e) {
                        log.warn("Unexpected exception while reporting leaks", e);
                    }
                }
            }).start();
        }
    }

    @Override
    public Tracker<T> track(final T resource) {
        Objects.requireNonNull(resource, "resource");
        // Sampling happens before anything is allocated, so unsampled resources cost no stack
        // capture and no set entry.
        if (!sampler.shouldSample()) {
            return noOpTracker;
        }
        // The creation stack is captured here, inside the TrackedReference constructor, so each
        // sampled resource pays for one stack walk.
        final TrackedReference<T> ref = new TrackedReference<>(
                name, resource, referenceQueue, level, maxRecords, this::release);
        trackers.add(ref);
        return ref;
    }

    private void reportNextLeak() throws InterruptedException {
        // A reference is enqueued only after its referent is unreachable, and only if clear was
        // not called before that.
        final TrackedReference ref = (TrackedReference) referenceQueue.remove();
        ref.clear();
        final long nanoTime = System.nanoTime();
        if (nanoTime - lastSweepNanos >= sweepIntervalNanos) {
            this.lastSweepNanos = nanoTime;
            // On the first leak that passes the time check a filter is created; after that one is
            // rebuilt about once per hour, whenever a leak arrives.
            this.seenStacks = newSeenStacks();
        }
        // If close won the race and removed the reference first, the resource was released and
        // nothing is reported or counted.
        if (trackers.remove(ref)) {
            // The reference has been removed from the set, so we can safely report it.
            leakCount.incrementAndGet();
            if (!seenStacks.mightContain(ref)) {
                reporter.accept(ref);
                seenStacks.put(ref);
            }
        }
    }

    /**
     * Passed to each TrackedReference as its onClose action, so a reference can take itself out of
     * this detector's set.
     */
    private void release(final TrackedReference<T> r) {
        if (trackers.remove(r)) {
            // Only the caller that removed the reference clears it; otherwise the reporter owns it.
            r.clear();
        }
    }

    private static final int maxRecords;

    private static final ThreadFactory threadFactory;

    private static final LeakLevel defaultLevel;

    private static double samplesPerSecond;

    static {
        // An unknown level name falls back to SIMPLE with a warning, for example a lowercase
        // simple, since valueOf is case sensitive.
        LeakLevel level = LeakLevel.SIMPLE;
        final String leakDetectionLevel = System.getProperty(
                "com.amazon.coral.leakDetection.level", LeakLevel.SIMPLE.name());
        try {
            level = LeakLevel.valueOf(leakDetectionLevel);
        } catch (final IllegalArgumentException e) {
            log.warn("Invalid value for {}: {}. Defaulting to SIMPLE.",
                    "com.amazon.coral.leakDetection.level", leakDetectionLevel);
        }
        defaultLevel = level;
        if (defaultLevel == LeakLevel.PARANOID) {
            log.warn("Leak detection level is set to PARANOID, which retains all access records"
                    + " without bounds and may cause OutOfMemoryErrors under heavy load. Use SIMPLE"
                    + " (default) or at worst ADVANCED in production environments.");
        }
        // Used as recordLimit for stack records; zero, negative or non-numeric values keep 32 with
        // a warning.
        int records = 32;
        final String advancedMaxRecords = System.getProperty(
                "com.amazon.coral.leakDetection.advancedMaxRecords",
                Integer.toString(records));
        try {
            final int advancedMaxRecordsInt = Integer.parseInt(advancedMaxRecords);
            if (advancedMaxRecordsInt > 0) {
                records = advancedMaxRecordsInt;
            } else {
                log.warn("Invalid value for {}: {}. Must be positive. Defaulting to {}.",
                        "com.amazon.coral.leakDetection.advancedMaxRecords",
                        advancedMaxRecords, records);
            }
        } catch (final NumberFormatException e) {
            log.warn("Invalid value for {}: {}. Must be a valid integer. Defaulting to {}.",
                    "com.amazon.coral.leakDetection.advancedMaxRecords",
                    advancedMaxRecords, records);
        }
        maxRecords = records;

        // Daemon threads do not keep the JVM alive, so reporter threads never block shutdown.
        threadFactory = new ThreadFactoryBuilder()
                .setNameFormat("resource-leak-detector-%d")
                .setDaemon(true)
                .setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler.class.cast((Thread.UncaughtExceptionHandler)
                        (thread, throwable) -> {
                            try {
                                // Rethrowing the throwable lets the catch clauses sort it by type:
                                // VM-level errors get one fatal message and everything else gets
                                // the other.
                                throw throwable;
                            } catch (final VirtualMachineError
                                    | ThreadDeath
                                    | LinkageError e) {
                                log.fatal("Uncaught VM error in Coral thread {}. "
                                        + "This is probably not a Coral bug.", thread.getName(), throwable);
                            } catch (final Throwable e) {
                                log.fatal("Uncaught exception in Coral thread {}. "
                                        + "Please report this bug to the Coral team at "
                                        + "https://wiki.example/Coral/Support/",
                                        thread.getName(), throwable);
                            }
                        }))
                .build();

        samplesPerSecond = 10;
        final String rateProperty = System.getProperty(
                "com.amazon.coral.leakDetection.samplingRate", Double.toString(samplesPerSecond));
        double sps;
        try {
            sps = Double.parseDouble(rateProperty);
        } catch (final NumberFormatException e) {
            // A value that fails to parse is turned into a negative number so that it falls into
            // the warning branch below and the default of 10 stays.
            sps = -samplesPerSecond;
        }
        if (sps < 0) {
            log.warn("Invalid value for {}: {}.  Must be a valid non-negative floating-point number.",
                    "com.amazon.coral.leakDetection.samplingRate", rateProperty);
        } else {
            samplesPerSecond = sps;
        }
    }

    private static LeveledLog.Level getLogLevel() {
        final String logLevel = System.getProperty("com.amazon.coral.leakDetection.logLevel",
                LeveledLog.Level.WARN.toString());
        // TRACE is not accepted as a level here and is mapped to DEBUG; any other unknown name
        // logs a warning and uses WARN.
        if ("TRACE".equals(logLevel)) {
            // TRACE is reported at DEBUG.
            return LeveledLog.Level.DEBUG;
        }
        try {
            return Enum.valueOf(LeveledLog.Level.class, logLevel);
        } catch (final RuntimeException e) {
            log.warn("Invalid value for {}: {}.  Must be a Log4J2 level.",
                    "com.amazon.coral.leakDetection.logLevel", logLevel);
            return LeveledLog.Level.WARN;
        }
    }

    /**
     * Adds what the reporter needs to a tracker, so the reporter never sees the TrackedReference
     * type itself.
     */
    interface LeakReport<T> extends Tracker<T> {
        /**
         * Returns the stack trace at the creation of the tracked object.
         * This should be useful to hash the trace.
         */
        String stackTrace();

        String resourceType();

        /**
         * Returns a string describing any additional data
         * provided during the life of the resource.
         */
        String describeRecords();
    }

    /**
     * Weakly holds the resource so it can still be collected, and keeps the creation stack text
     * and two lock-free, newest-first record lists.
     */
    private static final class TrackedReference<T> extends WeakReference<T> implements LeakReport<T> {
        /**
         * Both updaters name the fields by string, so renaming either field breaks them at class
         * initialisation.
         */
        private static final AtomicReferenceFieldUpdater<TrackedReference, AccessRecord> stackUpdater =
                AtomicReferenceFieldUpdater.newUpdater(TrackedReference.class, AccessRecord.class,
                    "stackRecords");
        private static final AtomicReferenceFieldUpdater<TrackedReference, AccessRecord> recordUpdater =
                AtomicReferenceFieldUpdater.newUpdater(TrackedReference.class, AccessRecord.class,
                        "dataRecords");

        private final String resourceType;
        private final String stackTraceText;
        /**
         * The resource cannot be kept strongly without stopping collection, so close compares
         * identity hash codes instead of comparing objects.
         */
        private final int identityHash;
        private final LeakLevel level;
        private final int recordLimit;

        private final Consumer<TrackedReference<T>> onClose;

        /*
         * The names of the two fields below are looked up by the updaters above.
         */
        /**
         * Most recent access records with stack traces. The head is the newest record.
         */
        private volatile AccessRecord stackRecords;
        /**
         * Most recent resource data records. The head is the newest record.
         */
        private volatile AccessRecord dataRecords;

        TrackedReference(final String type, final T t, final ReferenceQueue<? super T> referenceQueue,
                final LeakLevel level, final int recordLimit,
                final Consumer<TrackedReference<T>> onClose) {
            super(t, referenceQueue);
            // Cached for the identity check in close.
            this.identityHash = System.identityHashCode(t);
            this.resourceType = type;
            this.level = level;
            this.recordLimit = recordLimit;
            this.onClose = onClose;
            // Captured when the tracker is created, which is when the resource is tracked, so the
            // text points at the creation site.
            this.stackTraceText = captureStack();
        }

        private String captureStack() {
            StackTraceElement[] trace = new Throwable().fillInStackTrace()
                    .getStackTrace();
            return AccessRecord.formatStack(trace);
        }

        @Override
        public void recordRelease() {
            // Stored as an access record with a null resource, which describe renders as empty, so
            // the release appears in the report as a bare numbered stack.
            recordAccess(null);
        }

        @Override
        public void recordAccess(final Object details) {
            // At SIMPLE no stack is captured and nothing is stored, so tracking costs only the
            // creation stack.
            if (level == LeakLevel.SIMPLE) {
                return;
            }
            StackTraceElement[] trace = new Throwable().getStackTrace();
            pushRecord(stackUpdater, recordLimit, details, null, trace);
        }

        @Override
        public void recordEvent(final String event, final Object data) {
            if (level == LeakLevel.SIMPLE) {
                return;
            }
            // Event records have a fixed limit of 128, not the configured one, and carry no stack
            // trace.
            pushRecord(recordUpdater, 128, event, data, null);
        }

        private void pushRecord(
                final AtomicReferenceFieldUpdater<TrackedReference, AccessRecord> updater,
                final int recordLimit, final Object details, final Object data,
                final StackTraceElement[] stackTrace) {
            AccessRecord oldHead;
            AccessRecord newHead;
            do {
                // The head is read again on every retry so that a failed compare-and-set starts
                // over from the current list.
                oldHead = (updater == recordUpdater) ? dataRecords : stackRecords;
                // By default, or while below threshold, always push
                newHead = oldHead;
                // Only ADVANCED trims the list; at PARANOID the list grows with every access. With
                // a limit of 32, a head at depth 32 gives n equal to 0 and is always kept; at
                // depth 33, n is 1 and the old head is replaced by the new record half of the
                // time; at depth 34, n is 2 and it is replaced three times in four.
                if (level == LeakLevel.ADVANCED && oldHead != null) {
                    // Each depth past threshold reduces chance of retaining by half,
                    // to a floor of about one in a billion.
                    if (oldHead.depth >= recordLimit) {
                        // Shift 30 gives a mask resolution of 1 to 1 billion.
                        final int n = Math.min(oldHead.depth - recordLimit, 30);
                        // When the old head is dropped, the new record takes its depth, so the
                        // list stays the same length instead of growing.
                        if (ThreadLocalRandom.current().nextInt(1 << n) != 0) {
                            // Drop the old head
                            newHead = oldHead.next;
                        }
                    }
                }
                // A non-null stack marks an access record; otherwise details becomes the event and
                // data the detail, which describe shows as event, colon, data.
                final AccessRecord newRecord = (stackTrace != null)
                        ? new AccessRecord(details, newHead, stackTrace)
                        : new AccessRecord(details, data, newHead);
                if (updater.compareAndSet(this, oldHead, newRecord)) {
                    return;
                }
            } while (true);
        }

        @Override
        public String stackTrace() {
            return stackTraceText;
        }

        @Override
        public String resourceType() {
            return resourceType;
        }

        @Override
        public String describeRecords() {
            // Each head is read once into a local, so records pushed while the report is being
            // built do not change the output.
            final AccessRecord dataTail = dataRecords;
            final AccessRecord stackTail = stackRecords;
            if (dataTail == null && stackTail == null) {
                return "";
            }
            final StringBuilder sb = new StringBuilder();
            // Records are listed newest first.
            if (dataTail != null) {
                sb.append("Resource data:\n");
                AccessRecord record = dataTail;
                while (record != null) {
                    sb.append("  ").append(record.describe()).append('\n');
                    record = record.next;
                }
            }
            if (stackTail != null) {
                sb.append("Recent access records:\n");
                AccessRecord record = stackTail;
                // Access records are numbered from 1 for the newest, and each number is followed
                // by that record's filtered stack.
                int n = 1;
                while (record != null) {
                    sb.append("  #").append(n).append(':');
                    final String description = record.describe();
                    if (!description.isEmpty()) {
                        sb.append(' ').append(description);
                    }
                    sb.append('\n');
                    sb.append(AccessRecord.formatStack(record.getStackTrace()));
                    record = record.next;
                    ++n;
                }
            }
            return sb.toString();
        }

        @Override
        public void close(final T t) {
            // Release even if the given referent does not match the tracked one.
            try {
                // Releasing comes first, inside try, so the tracker is released even when the
                // identity check below logs a warning.
                onClose.accept(this);
            } finally {
                // A mismatch only logs a warning with the caller's stack; the tracker is already
                // closed by then.
                if (System.identityHashCode(t) != identityHash) {
                    log.warn("Tracker was closed with referent that was not equal to the original tracked"
                            + " referent. This will cause resource leak detection to fail, and indicates a"
                            + " serious problem in the consuming code.", new Throwable().fillInStackTrace());
                }
            }
        }
    }

    private enum TrackerFunnel implements Funnel<TrackedReference> {
        INSTANCE;

        @Override
        public void funnel(final TrackedReference trackedReference, final PrimitiveSink into) {
            // Two leaks with the same type and the same creation stack text feed identical input,
            // so the filter treats them as one site.
            into.putUnencodedChars(trackedReference.resourceType()).putUnencodedChars(trackedReference.stackTrace());
        }
    }

    /**
     * Decides whether a newly created resource is tracked.
     */
    private static final class SamplingPolicy {
        private final BooleanSupplier sampler;

        SamplingPolicy(final double samplesPerSecond) {

            // Zero disables sampling entirely; any other rate is handed to a SamplingGate, which
            // lets through at most one resource per interval, for example one every 100 ms at the
            // default rate of 10.
            if (samplesPerSecond == 0) {
                sampler = () -> false;
            } else {
                sampler = new SamplingGate(samplesPerSecond);
            }
        }

        boolean shouldSample() {
            return sampler.getAsBoolean();
        }
    }
}
