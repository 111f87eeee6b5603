package com.amazon.editing.epub.util;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Renders stack traces for the debug log.
 */
public final class StackTraces {

    /**
     * Not instantiable; only the static helper is meant for use.
     */
    private StackTraces() {
    }

    /** The stack trace of the throwable and its causes, as printStackTrace writes it. */
    public static String format(Throwable cause) {
        return ExceptionUtils.getStackTrace(cause);
    }
}
