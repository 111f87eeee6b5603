package com.amazon.rolling;

import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;

/**
 * Triggering policy type accepted by the rolling random access file manager.
 */
public interface TimeTriggeringPolicy extends TriggeringPolicy {
}
