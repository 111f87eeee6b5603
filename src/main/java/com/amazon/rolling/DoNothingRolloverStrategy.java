/*
 * Rollover strategy that moves, renames and compresses nothing. On rollover it only reports the
 * manager's current file name as the target, in append mode, with no synchronous or asynchronous
 * actions. When paired with AmazonRollingRandomAccessFileManager, that name comes from the file
 * pattern at the current time, so a rollover just switches to the next period's file and leaves
 * earlier files where they are. The factory ignores the configuration it receives.
 */
package com.amazon.rolling;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.RolloverDescription;
import org.apache.logging.log4j.core.appender.rolling.RolloverDescriptionImpl;
import org.apache.logging.log4j.core.appender.rolling.RolloverStrategy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.status.StatusLogger;

@Plugin(name = "DoNothingRolloverStrategy", category = "Core", printObject = true)
public class DoNothingRolloverStrategy implements RolloverStrategy {

    protected static final Logger logger = StatusLogger.getLogger();

    /**
     * Create the DoNothingRolloverStrategy.
     * @param config The Configuration.
     * @return A default DoNothingRolloverStrategy.
     */
    @PluginFactory
    public static DoNothingRolloverStrategy createStrategy(
            @PluginConfiguration final Configuration config) {
        return new DoNothingRolloverStrategy();
    }

    /**
     * Protected so that only subclasses and this package construct it; configuration goes through
     * createStrategy.
     */
    protected DoNothingRolloverStrategy() {}

    /**
     * Describes a rollover to the manager's current file name, without any rollover actions.
     */
    @Override
    public RolloverDescription rollover(final RollingFileManager manager) throws SecurityException {
        // getFileName is evaluated at rollover time, so it already reflects the new period.
        final String name = manager.getFileName();

        return new RolloverDescriptionImpl(name, true, null, null);
    }

    @Override
    public String toString() {
        return "DoNothingRolloverStrategy";
    }
}
