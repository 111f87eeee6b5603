package com.amazon.logging;

import com.amazon.conversion.errors.MessageCode;

/**
 * The logger as some steps name it; Logger2 is it.
 */
public interface Logger {

    /**
     * In Logger2, log, info and debug all log alike; the code sets the level.
     */
    void log(MessageCode code, String... args);

    void info(MessageCode code, String... args);

    void debug(MessageCode code, String... args);
}
