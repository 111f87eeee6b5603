/*
 * Rollover trigger that fires the first time an event's timestamp passes the stored boundary. It
 * then moves the boundary to the next period derived from the manager's PatternProcessor.
 * initialize must run before isTriggeringEvent, which dereferences the manager.
 */
package com.amazon.rolling;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.util.Integers;

@Plugin(name = "AlwaysTimeBasedTriggeringPolicy", category = "Core", printObject = true)
public final class TimeBasedTriggeringPolicy implements TimeTriggeringPolicy {

    /**
     * This value is volatile so that the unlocked fast-path read sees updates made under the lock
     * by other threads.
     */
    private volatile long nextRolloverTime;
    private final int interval;
    private final boolean modulate;
    private RollingFileManager manager;

    private TimeBasedTriggeringPolicy(final int interval, final boolean modulate) {
        this.interval = interval;
        this.modulate = modulate;

    }

    @Override
    public void initialize(final RollingFileManager manager) {
        this.manager = manager;
        this.manager.getPatternProcessor().getNextTime(manager.getFileTime(), this.interval, this.modulate);
        // The first boundary is computed from the file time, not from the current time.
        this.nextRolloverTime = manager.getPatternProcessor().getNextTime(manager.getFileTime(), this.interval, this.modulate);
    }

    @Override
    public boolean isTriggeringEvent(final LogEvent event) {
        final long nextTime = event.getTimeMillis();
        // If the boundary is B, an event at exactly B does not trigger, but one at B+1 ms does.
        // The winner then recomputes the boundary from that event's time, and any thread
        // rechecking inside the lock sees the new value and returns false.
        if (nextTime > this.nextRolloverTime) {
            synchronized (this) {
                if (nextTime <= this.nextRolloverTime) {
                    return false;
                }
                this.nextRolloverTime = manager.getPatternProcessor().getNextTime(nextTime, this.interval, this.modulate);
            }
            return true;
        }
        return false;
    }

    long getNextRolloverTime() {
        return this.nextRolloverTime;
    }

    @Override
    public String toString() {
        return "AlwaysTimeBasedTriggeringPolicy";
    }

    /**
     * Creates a policy.
     *
     * @param interval The frequency for rollover.
     * @param modulate If true adjust so that rollover occurs on an even multiple of the interval.
     * @return A TimeBasedTriggeringPolicy.
     */
    @PluginFactory
    public static TimeBasedTriggeringPolicy createPolicy(@PluginAttribute("interval") final String interval,
                                                   @PluginAttribute("modulate") final String modulate) {
        // interval falls back to 1 when null or empty; modulate is true only for a
        // case-insensitive "true".
        final int increment = Integers.parseInt(interval, 1);
        final boolean mod = Boolean.parseBoolean(modulate);
        return new TimeBasedTriggeringPolicy(increment, mod);
    }
}
