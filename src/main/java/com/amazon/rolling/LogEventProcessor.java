/*
 * One step of a ThrottlingPolicy chain; returning null drops the event.
 */
package com.amazon.rolling;

import org.apache.logging.log4j.core.LogEvent;

public interface LogEventProcessor {

    String PLUGIN_NAME = "LogEventProcessor";

    LogEvent process(LogEvent event);
}
