package com.amazon.error;

import com.amazon.context.factory.ErrorReport;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.text.style.TextStyle;
import com.amazon.validation3.HandlerDispatcher;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.lang3.Validate;

/**
 * Utility class to log Messages.
 */
public class LogUtil {

    private static final Logger2 LOGGER = MessageLoaderFactory.getInstance();

    /**
     * Returns true if the handler message type is reportable else false
     *
     * @param levelMessage message code to check
     * @return whether the message type is reportable
     */
    public static boolean isReportable(MessageCode levelMessage) {
        // Debug messages are not reportable
        // Info messages are not reportable
        // Ignore messages are not reportable
        // Warn messages are not reportable
        // All other types are reportable
        final String type = levelMessage.getType();
        // Comparisons are against the enum name as a string, so a type with other case or spelling
        // counts as reportable and may throw.
        if (type.equals(StringConstants.ValidationAction.Debug.toString())) {
            return false;
        }
        if (type.equals(StringConstants.ValidationAction.Info.toString())) {
            return false;
        }
        if (type.equals(StringConstants.ValidationAction.Ignore.toString())) {
            return false;
        }
        if (type.equals(StringConstants.ValidationAction.Warn.toString())) {
            return false;
        }
        return true;
    }

    /**
     * Logs the given diagnoistic code with the given arguments
     *
     * @param levelMessage message code
     * @param args message arguments
     * @throws CheckedLoggingException
     */
    @Deprecated
    public static void log(MessageCode levelMessage, String... args) throws CheckedLoggingException {
        // Goes through the checked path, so a reportable code throws CheckedLoggingException
        // rather than being logged.
        log(new ConversionMessage(levelMessage).setArgs(args));
    }

    /**
     * Logs the given diagnostic code with the given arguments
     *
     * @param isSuppressed  Indicates that the log should be suppressed
     * @param levelMessage message code
     * @param args message arguments
     * @throws CheckedLoggingException
     */
    @Deprecated
    public static void log(boolean isSuppressed, MessageCode levelMessage, String... args) throws CheckedLoggingException {
        log(new ConversionMessage(levelMessage).setArgs(args).setSuppressed(isSuppressed));
    }

    /**
     * Logs the given diagnostic code with the given arguments in the provided category.
     *
     * @param levelMessage message code
     * @param category category of the message
     * @param args message arguments
     * @throws CheckedLoggingException
     */
    @Deprecated
    public static void log(MessageCode levelMessage, TextStyle category, String... args) throws CheckedLoggingException {
        log(new ConversionMessage(levelMessage).withSourceLocation(category).setArgs(args));
    }

    /**
     * Logs the given diagnostic code with the given arguments
     *
     * @param levelMessage message code
     * @param force
     *            Typically set this to true when you are logging Info and you wish to print the message in the log file.
     * @param args message arguments
     * @throws CheckedLoggingException
     */
    @Deprecated
    public static void log(MessageCode levelMessage, boolean force, String... args) throws CheckedLoggingException {
        log(new ConversionMessage(levelMessage).setArgs(args).setForced(force));
    }

     /** Attempts to convert a stacktrace into a string
    *
    * @param  cause Cause of the error. It should not be null.
    * @return cause converted into a string
    * @throws NullPointerException if cause is null.
    */
    @Deprecated
    public static String stackTraceToString(Throwable cause) {
        // Fails fast on null before printStackTrace, which would otherwise throw inside the
        // writer.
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
     * @throws CheckedLoggingException
     */
    @Deprecated
    public static void log(MessageCode levelMessage, Exception cause, String... args) throws CheckedLoggingException {
        log(new ConversionMessage(levelMessage).withCause(cause).setArgs(args));
    }

    /**
     * Order of checks matters: reportability first, then an explicit suppression flag overrides
     * every later rule, including report build mode and display exclusions.
     */
    private static boolean shouldThrow(ConversionMessage conversionMessage) {
        boolean shouldThrow = false;
        final boolean isReportBuildMode = ErrorReport.getDefaultInstance().isEnabled();

        // Retrieve the diagnostic code from the conversion message.
        final MessageCode code = conversionMessage.getCode();

        // return early if this diagnostic is not something that
        // we want to report.
        if(!isReportable(code)) {
            return shouldThrow;
        }

        // If the conversion message explicitly dictated behavior based on
        // suppression then use it
        if (conversionMessage.getSuppressed() != null) {
            // Suppressed true means log only; suppressed false means throw even in report build
            // mode.
            shouldThrow = !conversionMessage.getSuppressed();
            return shouldThrow;
        }

        // If forced and we are in report build mode, don't throw.
        if (conversionMessage.isForced() && isReportBuildMode) {
            return shouldThrow;
        }

        // If there is an exclusion and therefore we
        // shouldn't display don't display the diagnostic.
        if (!HandlerDispatcher.canDisplay(conversionMessage)) {
            return shouldThrow;
        }

        // If the diagnostic should not throw an exception then
        // we only throw when report build mode is disabled.
        if (!code.shouldThowException() && isReportBuildMode) {
            return shouldThrow;
        }

        shouldThrow = true;
        return shouldThrow;
    }

    private static CheckedLoggingException toCheckedException(ConversionMessage conversionMessage) {
        return new CheckedLoggingException(conversionMessage.getCode(), conversionMessage.getSourceLocation(), conversionMessage.getCause(), conversionMessage.getArgs());
    }

    private static UncheckedLoggingException toUncheckedException(ConversionMessage conversionMessage) {
        return new UncheckedLoggingException(conversionMessage.getCode(), conversionMessage.getSourceLocation(), conversionMessage.getCause(), conversionMessage.getArgs());
    }

    /**
     * Logs the message, or throws a checked exception if it should be thrown.
     */
    public static void log(ConversionMessage conversionMessage) throws CheckedLoggingException {
        // A message either throws or is logged, never both; the caller sees the details only
        // through the exception.
        if (shouldThrow(conversionMessage)) {
            throw toCheckedException(conversionMessage);
        }
        LOGGER.log(conversionMessage);
    }

    /**
     * Logs the message, or throws an unchecked exception if it should be thrown.
     */
    public static void logUnchecked(ConversionMessage conversionMessage) {
        // Same decision as log, but thrown unchecked so callers need no throws clause.
        if (shouldThrow(conversionMessage)) {
            throw toUncheckedException(conversionMessage);
        }
        LOGGER.log(conversionMessage);
    }

}
