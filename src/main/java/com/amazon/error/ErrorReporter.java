package com.amazon.error;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.ConversionMessage;

/**
 * Reports a diagnostic code from code that cannot throw a checked exception: the message is
 * logged, or thrown as an UncheckedLoggingException when LogUtil says it should be.
 */
public class ErrorReporter {

    /**
     * LogUtil decides whether this returns or throws, and it only throws unchecked, so callers
     * need no throws clause.
     */
    public static void report(MessageCode code, String... args) {
        LogUtil.logUnchecked(new ConversionMessage(code).setArgs(args));
    }
}
