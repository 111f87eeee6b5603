/*
 * Unchecked exception for a property key that has no value. Each constructor rejects a null key,
 * stores it and logs a message code with the key's name, so creating the exception already
 * produces a log entry. The cause-taking constructor also logs the cause's full stack trace as a
 * detail. getMessage builds its text from the key rather than from any message held by the
 * superclass.
 */
package com.amazon.style;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.lang3.Validate;

public class MissingPropertyException extends RuntimeException {

    private static Logger2 logger = MessageLoaderFactory.getInstance();
    private static final long serialVersionUID = 2277611146600779203L;
    final PropertyKey key;

    public MissingPropertyException(final PropertyKey key) {
        Validate.notNull(key, "EPropertyKey cannot be null");
        this.key = key;
        logger.log(MessageCode.YJRCCOMMONUTILS_NULL_KFX_PROPERTY_VALUE, new String[] {this.key.getName()});
    }

    public MissingPropertyException(final PropertyKey key, final Throwable cause) {
        // super must come first, so the cause is attached before the key is checked; a null key
        // still makes Validate throw.
        super(cause);
        Validate.notNull(key, "EPropertyKey cannot be null");
        this.key = key;
        logger.log(MessageCode.YJRCCOMMONUTILS_NULL_KFX_PROPERTY_VALUE, new String[] {this.key.getName()});
        logger.logDetail(MessageCode.YJRCCOMMONUTILS_STACKTRACE, stackTraceToString(cause));
    }

    @Override
    public String getMessage() {
        // For a key named width the message reads "No value found for key:width", with no space
        // after the colon.
        return "No value found for key:" + this.key.getName();
    }

    /**
     * Prints the trace into an in-memory writer and returns it as text; a null cause is rejected
     * by Validate.
     */
    public static String stackTraceToString(final Throwable cause) {
        Validate.notNull(cause, "Throwable object cannot be null");
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        cause.printStackTrace(pw);
        return sw.toString();
    }
}
