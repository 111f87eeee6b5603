package com.amazon.error;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.ConversionMessage;
import com.amazon.text.style.TextStyle;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.lang3.Validate;

/**
 * <p>Provide a few handy log shortcuts.
 */
public class LogShortcuts {

    /**
     * Logs the given diagnostic code with the given arguments
     *
     * @param levelMessage message code
     * @param force
     *             Typically set this to true when you are logging Info and
     *     you wish to print the message in the log file.
     * @param args message arguments
     * @throws UncheckedLoggingException
     */
    @Deprecated
    public static void log(MessageCode levelMessage, boolean force, String... args)
      throws UncheckedLoggingException {
        // Unlike the LogUtil overloads, all shortcuts use the unchecked path, so a reportable code
        // throws UncheckedLoggingException.
        LogUtil.logUnchecked(new ConversionMessage(levelMessage).setForced(force).setArgs(args));
    }

    /** Attempts to convert a stacktrace into a string
     *
     * @param  cause Cause of the error. It should not be null.
     * @return cause converted into a string
     * @throws NullPointerException if cause is null.
     */
    @Deprecated
    public static String stackTraceToString(Throwable cause) {
        Validate.notNull(cause, "Cause should not be null.");
        final StringWriter sw = new StringWriter();
        cause.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Logs the given diagnoistic code with the given arguments and cause
     *
     * @param levelMessage message code
     * @param cause cause of the message
     * @param args message arguments
     * @throws UncheckedLoggingException
     */
    @Deprecated
    public static void log(MessageCode levelMessage, Exception cause, String... args)
      throws UncheckedLoggingException {
        LogUtil.logUnchecked(new ConversionMessage(levelMessage).withCause(cause).setArgs(args));
    }

    /**
     * Logs the given unchecked exception with the given message
     *
     * @param exception exception to log
     * @param newMessage message argument
     */
    @Deprecated
    public static void log(UncheckedLoggingException exception, String newMessage) {
        // The code comes from the exception level; if that is null, constructing the message
        // depends on ConversionMessage accepting null.
        LogUtil.logUnchecked(new ConversionMessage(exception.getLevel()).withCause(exception).setArgs(newMessage));
    }

    /**
     * Logs the given diagnostic code with the given arguments
     *
     * @param levelMessage message code
     * @param args message arguments
     */
    @Deprecated
    public static void log(MessageCode levelMessage, String... args) {
        LogUtil.logUnchecked(new ConversionMessage(levelMessage).setArgs(args));
    }

    /**
     * Logs the given diagnostic code with the given arguments in the provided category.
     *
     * @param levelMessage message code
     * @param category category of the message
     * @param args message arguments
     */
    @Deprecated
    public static void log(MessageCode levelMessage, TextStyle category, String... args) {
        // The category travels as the source location and reaches the exception thrown, if any.
        LogUtil.logUnchecked(new ConversionMessage(levelMessage).withSourceLocation(category).setArgs(args));
    }

}
