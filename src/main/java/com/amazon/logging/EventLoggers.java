package com.amazon.logging;

/**
 * Hands out the event logger, which is the process's Logger2.
 */
public class EventLoggers {

    /**
     * The same object as AdapterLogger.getInstance, seen as an EventLogger.
     */
    public static EventLogger getLogger() {
        return MessageLoaderFactory.getInstance();
    }
}
