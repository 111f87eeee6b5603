package com.amazon.rolling;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractOutputStreamAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.net.Advertiser;
import org.apache.logging.log4j.core.util.Booleans;
import org.apache.logging.log4j.core.util.Integers;

/**
 * Rolling appender whose rollover is time-only and moves no files: each rollover switches writing
 * to the file name computed from the current time.
 */
@Plugin(name = "AmazonRollingRandomAccessFile", category = "Core", elementType = "appender", printObject = true)
public final class AmazonRollingRandomAccessFileAppender extends AbstractOutputStreamAppender<AmazonRollingRandomAccessFileManager> {

    /**
     * One daemon thread shared by every instance of this appender, so pending checks never keep
     * the JVM alive.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        final Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.setName("rolling-random-access-file-maintainer");
        return thread;
    });
    private final String filePattern;
    private final String fileNamePattern;
    private final Object advertisement;
    private final Advertiser advertiser;
    /**
     * Never null once built: createAppender substitutes the default policy.
     */
    private final ThrottlingPolicy throttlingPolicy;

    private AmazonRollingRandomAccessFileAppender(final String name, final Layout<? extends Serializable> layout,
                                                  final Filter filter,
                                                  final AmazonRollingRandomAccessFileManager manager, final String filePattern,
                                                  final String fileNamePattern, final boolean ignoreExceptions,
                                                  final boolean immediateFlush, final int bufferSize,
                                                  final Advertiser advertiser, final ThrottlingPolicy throttlingPolicy) {
        super(name, layout, filter, ignoreExceptions, immediateFlush, manager);
        if (advertiser != null) {
            final Map<String, String> configuration = new HashMap<>(layout.getContentFormat());
            configuration.put("contentType", layout.getContentType());
            configuration.put("name", name);
            advertisement = advertiser.advertise(configuration);
        } else {
            advertisement = null;
        }
        this.filePattern = filePattern;
        this.fileNamePattern = fileNamePattern;
        this.advertiser = advertiser;
        this.throttlingPolicy = throttlingPolicy;

        // With buffered writes a quiet appender would hold data in the old file past the boundary,
        // so a timer forces the rollover check even with no events.
        if (!immediateFlush) {
            scheduleRollover(System.currentTimeMillis());
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (advertiser != null) {
            advertiser.unadvertise(advertisement);
        }
    }

    @Override
    public void append(final LogEvent event) {
        // Processors may replace or drop the event; a null result drops it before any rollover
        // check or write.
        LogEvent postThrottlingEvent = throttlingPolicy.processEvent(event);
        if (postThrottlingEvent == null) {
            return;
        }
        final AmazonRollingRandomAccessFileManager manager = getManager();
        // The rollover check comes before writing so an event past the boundary lands in the new
        // file.
        manager.checkRollover(postThrottlingEvent);
        manager.setEndOfBatch(postThrottlingEvent.isEndOfBatch());
        super.append(postThrottlingEvent);
    }

    public String getFilePattern() {
        return filePattern;
    }

    public String getFileNamePattern() {
        return fileNamePattern;
    }

    public int getManagerBufferSize() {
        return getManager().getBufferSize();
    }

    public ThrottlingPolicy getThrottlingPolicy() {
        return throttlingPolicy;
    }

    /**
     * Create a RollingRandomAccessFileAppender.
     *
     * @param filePattern        The name to use for rolled over files.
     * @param name               The name of this Appender.
     * @param immediateFlush     "true" if data should be flushed on every write.
     * @param bufferSizeStr      The buffer size, defaults to {@value RandomAccessFileManager#DEFAULT_BUFFER_SIZE}.
     * @param layout             The Layout.
     * @param filter             The Filter to associate with the Appender.
     * @param ignore             If {@code "true"} (default) exceptions will be logged and suppressed. If {@code "false"}
     *                           errors will be logged and then passed to the application.
     * @param advertise          "true" if the appender configuration should be advertised, "false" otherwise.
     * @param advertiseURI       The advertised URI which can be used to retrieve the file contents.
     * @param config             The Configuration.
     * @return The RollingRandomAccessFileAppender.
     */
    @Deprecated
    public static AmazonRollingRandomAccessFileAppender createLegacy(final String filePattern, final String name,
                                                final String immediateFlush,
                                               final String bufferSizeStr,
                                               Layout<? extends Serializable> layout,
                                               final Filter filter,
                                               final String ignore,
                                               final String advertise,
                                               final String advertiseURI,
                                               final Configuration config) {
        // Kept for older callers; uses the default throttling policy.
        return createAppender(filePattern, name, immediateFlush, bufferSizeStr, layout, filter, ignore, advertise, advertiseURI, ThrottlingPolicy.createDefault(), config);
    }

    /**
     * Create a RollingRandomAccessFileAppender.
     *
     * @param filePattern        The name to use for rolled over files.
     * @param name               The name of this Appender.
     * @param immediateFlush     "true" if data should be flushed on every write.
     * @param bufferSizeStr      The buffer size, defaults to {@value RandomAccessFileManager#DEFAULT_BUFFER_SIZE}.
     * @param layout             The Layout.
     * @param filter             The Filter to associate with the Appender.
     * @param ignore             If {@code "true"} (default) exceptions will be logged and suppressed. If {@code "false"}
     *                           errors will be logged and then passed to the application.
     * @param advertise          "true" if the appender configuration should be advertised, "false" otherwise.
     * @param advertiseURI       The advertised URI which can be used to retrieve the file contents.
     * @param config             The Configuration.
     * @return The RollingRandomAccessFileAppender.
     */
    @PluginFactory
    public static AmazonRollingRandomAccessFileAppender createAppender(@PluginAttribute("filePattern") final String filePattern,
                                               @PluginAttribute("name") final String name,
                                               @PluginAttribute("immediateFlush") final String immediateFlush,
                                               @PluginAttribute("bufferSize") final String bufferSizeStr,
                                               @PluginElement("Layout") Layout<? extends Serializable> layout,
                                               @PluginElement("Filter") final Filter filter,
                                               @PluginAttribute("ignoreExceptions") final String ignore,
                                               @PluginAttribute("advertise") final String advertise,
                                               @PluginAttribute("advertiseURI") final String advertiseURI,
                                               @PluginElement("ThrottlingPolicy") final ThrottlingPolicy throttlingPolicy,
                                               @PluginConfiguration final Configuration config) {

        // interval 1: roll over once per smallest time unit of the file pattern
        final TimeBasedTriggeringPolicy policy = TimeBasedTriggeringPolicy.createPolicy("1", "True");
        // Rollover moves nothing, so the old file stays where it was written.
        final DoNothingRolloverStrategy strategy = DoNothingRolloverStrategy.createStrategy(config);

        // Always appends; the factory repairs and appends to an existing file rather than
        // truncating it.
        final boolean isAppend = true;
        final boolean ignoreExceptions = Booleans.parseBoolean(ignore, true);
        // Defaults to flushing every write, in which case no rollover timer is scheduled.
        final boolean isFlush = Booleans.parseBoolean(immediateFlush, true);
        final boolean isAdvertise = Boolean.parseBoolean(advertise);
        // Defaults to a 256 KiB buffer when the attribute is missing or unparsable.
        final int bufferSize = Integers.parseInt(bufferSizeStr, 262144);

        if (name == null) {
            LOGGER.error("No name provided for FileAppender");
            return null;
        }

        // The pattern itself is the manager name, so appenders sharing a pattern share one
        // manager.
        final String actualFileName = filePattern;

        if (filePattern == null) {
            LOGGER.error("No filename pattern provided for FileAppender with name " + name);
            return null;
        }

        if (layout == null) {
            layout = DefaultLayoutFactory.createDefaultLayout();
        }

        final AmazonRollingRandomAccessFileManager manager = AmazonRollingRandomAccessFileManager.acquire(actualFileName,
                filePattern, isAppend, isFlush, bufferSize, policy, strategy, advertiseURI, layout, config);
        if (manager == null) {
            return null;
        }
        // Must run before the constructor, which reads the policy's next rollover time to schedule
        // the first check.
        manager.initialize();

        final ThrottlingPolicy effectivePolicy = throttlingPolicy == null ? ThrottlingPolicy.createDefault() : throttlingPolicy;

        return new AmazonRollingRandomAccessFileAppender(name, layout, filter, manager, actualFileName, filePattern, ignoreExceptions,
                isFlush, bufferSize, isAdvertise ? config.getAdvertiser() : null, effectivePolicy);
    }

    /**
     * Runs 500 ms after the boundary so the check event's time is past it; a boundary already
     * passed schedules the check in 500 ms.
     */
    private void scheduleRollover(final long afterTime) {
        final long nextRolloverTime = ((TimeBasedTriggeringPolicy) this.getManager().getTriggeringPolicy()).getNextRolloverTime();
        scheduler.schedule(new RolloverTask(nextRolloverTime), 500 + Math.max(0, nextRolloverTime - afterTime), TimeUnit.MILLISECONDS);
    }

    private final class RolloverTask implements Runnable {
        private final long expectedTime;

        private RolloverTask(final long expectedTime) {
            this.expectedTime = expectedTime;
        }

        @Override
        public void run() {
            // If an event already rolled the file over, the boundary has moved and this task skips
            // the check, only rescheduling.
            final long nextRolloverTime = ((TimeBasedTriggeringPolicy) AmazonRollingRandomAccessFileAppender.this.getManager().getTriggeringPolicy()).getNextRolloverTime();
            final long currentTime = System.currentTimeMillis();
            try {
                // The synthetic event carries only a timestamp and is used just to drive the
                // policy, never written.
                if (this.expectedTime == nextRolloverTime) {
                    final LogEvent event = Log4jLogEvent.newBuilder()
                            .setTimeMillis(currentTime).build();
                    AmazonRollingRandomAccessFileAppender.this.getManager().checkRollover(event);
                }
            } finally {
                // keep scheduling the next check while the appender is running
                if (!AmazonRollingRandomAccessFileAppender.this.isStopping() && !AmazonRollingRandomAccessFileAppender.this.isStopped()) {
                    AmazonRollingRandomAccessFileAppender.this.scheduleRollover(currentTime);
                }
            }
        }
    }
}
