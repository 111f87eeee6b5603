package com.amazon.logging;

import com.amazon.conversion.errors.MessageCode;

/**
 * Logs the decisions a step takes, as events; Logger2 is it.
 */
public interface EventLogger {

    /**
     * In Logger2 both methods simply log; the message code sets the level.
     */
    void logInfo(MessageCode code, String... args);

    void logEvent(MessageCode code, String... args);
}
