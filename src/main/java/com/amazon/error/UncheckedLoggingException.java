package com.amazon.error;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.text.style.TextStyle;

import org.apache.commons.lang3.ArrayUtils;

/**
 * <p>A {@link RuntimeException} class that is used for logging.
 */
public class UncheckedLoggingException extends RuntimeException {

    private static final long SERIAL_VERSION = -5815392325115878123L;

    private final MessageCode level;
    private final TextStyle category;
    private final String[] args;
    private String code;
    private String detail;
    private final CheckedLoggingException checkedCause;

    private static final Logger2 LOGGER = MessageLoaderFactory.getInstance();

    /**
     * Construct a new UncheckedLoggingException.
     *
     * @param level - level of logging
     * @param args - Arguments to apply to the format string that was defined for the key
     */
    public UncheckedLoggingException(MessageCode level, String... args) {
        this.level = level;
        this.args = args;
        this.category = null;
        this.checkedCause = null;
    }

    /**
     * Construct a new UncheckedLoggingException.
     *
     * @param level - Level of logging
     * @param cause - Optional cause to associate with this message
     * @param args - Optional arguments to apply to the format string that was defined for the key
     */
    public UncheckedLoggingException(MessageCode level, Throwable cause, String... args) {
        // Initialize parent exception
        super(cause);

        // Initialize the fields of the class
        this.level = level;
        this.args = args;
        this.category = null;
        this.checkedCause = null;
    }

    /**
     * Construct a new UncheckedLoggingException with an explicit category.
     *
     * @param level - Level of logging
     * @param category - The category under which the exception should appear
     * @param cause - Optional cause to associate with this message
     * @param args - Optional arguments to apply to the format string that was defined for the key
     */
    public UncheckedLoggingException(MessageCode level, TextStyle category, Throwable cause, String... args) {
        // Initialize parent exception
        super(cause);

        // Initialize the fields of the class
        this.level = level;
        this.args = args;
        this.category = category;
        this.checkedCause = null;
    }

    /**
     * Construct a new UncheckedLoggingException with an explicit category.
     *
     * @param level - Level of logging
     * @param category - The category under which the exception should appear
     * @param args - Optional arguments to apply to the format string that was defined for the key
     */
    public UncheckedLoggingException(MessageCode level, TextStyle category, String... args) {
        this.level = level;
        this.args = args;
        this.category = category;
        this.checkedCause = null;
    }

    /**
     * Only this constructor sets code and detail; in every other case their getters return null.
     */
    public UncheckedLoggingException(MessageCode level, String code, String detail, TextStyle category) {
        this.level = level;
        this.code = code;
        this.category = category;
        this.detail = detail;
        this.args = ArrayUtils.EMPTY_STRING_ARRAY;
        this.checkedCause = null;
    }

    public UncheckedLoggingException(String message, TextStyle category, Throwable cause) {
        super(message, cause);
        // If cause is UncheckedLoggingException then reuse the message code received from it
        if (cause instanceof UncheckedLoggingException) {
            // The message code is inherited from a wrapped unchecked exception; any other cause
            // leaves the level null.
            this.level = ((UncheckedLoggingException) cause).getLevel();
        } else {
            this.level = null;
        }
        // A one-element array holding null, not an empty array, so getArgs returns length one.
        this.args = new String[1];
        this.category = category;
        this.checkedCause = null;
    }

    public UncheckedLoggingException(String message, MessageCode level, Throwable cause) {
        super(message, cause);
        this.level = level;
        this.category = null;
        this.args = ArrayUtils.EMPTY_STRING_ARRAY;
        this.checkedCause = null;
    }

    /**
     * Level, category and args are copied from the checked exception, which is also kept for
     * getCheckedCause; a null argument throws NullPointerException.
     */
    public UncheckedLoggingException(CheckedLoggingException checkedCause) {
        super(checkedCause);
        this.checkedCause = checkedCause;
        this.level = checkedCause.getLevel();
        this.category = checkedCause.getCategory();
        this.args = checkedCause.getArgs();
    }

    public UncheckedLoggingException(CheckedLoggingException checkedCause, String message) {
        super(message, checkedCause);
        this.checkedCause = checkedCause;
        this.level = checkedCause.getLevel();
        this.category = checkedCause.getCategory();
        this.args = checkedCause.getArgs();
    }

    public CheckedLoggingException getCheckedCause() {
        return this.checkedCause;
    }

    /**
     * Gets the level of Logging for this exception
     * @return The level of logging
     */
    public MessageCode getLevel() {
        return level;
    }

    /**
     * Returns the category that has been associated with
     * the exception.
     * @return category
     */
    public TextStyle getCategory() {
        return category;
    }

    /**
     * Gets the arguments for the diagnostic message. If the
     * array was originally null then an empty array will be
     * returned as opposed to returning the null array.
     * @return The string array of arguments for the diagnostic message or an empty array if
     * the original array was null.
     */
    public String [] getArgs() {
        // A clone is returned so callers cannot change the stored arguments; null becomes an empty
        // array.
        return this.args != null ? this.args.clone() : ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }
}
