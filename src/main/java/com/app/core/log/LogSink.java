package com.app.core.log;

/**
 * An interface for the Log output 
 */
public interface LogSink {

    /**
     * Receives the already prefixed line, one call per message.
     */
    void write(String message);

    /**
     * Called on the old sink when Logger2.setSink replaces it.
     */
    void clear();
}
