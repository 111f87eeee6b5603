/*
 * Builds the PatternLayout used when none is configured: date, level, RequestId from the thread
 * context, thread, logger and message.
 */
package com.amazon.rolling;

import org.apache.logging.log4j.core.layout.PatternLayout;

public class DefaultLayoutFactory {

    public static PatternLayout createDefaultLayout() {
        final String DEFAULT_LOG_FORMAT = "%d{DATE} [%p] %X{RequestId} (%t) %c: %m%n";
        return PatternLayout.newBuilder()
                .withPattern(DEFAULT_LOG_FORMAT)
                .build();
    }
}
