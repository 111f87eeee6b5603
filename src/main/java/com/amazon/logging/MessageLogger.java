package com.amazon.logging;

import com.amazon.conversion.errors.MessageCode;

/**
 * The logger as the preprocessor and the rasterizer name it; Logger2 is it.
 */
public interface MessageLogger {

    /**
     * Logger2 returns its single options object, so changes affect later messages.
     */
    ConversionOptions getConfig();

    void info(MessageCode code, String... args);

    void warn(MessageCode code, String... args);
}
