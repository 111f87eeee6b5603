package com.amazon.error;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.text.style.TextStyle;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

/**
 * A checked logging exception carrying a message code,
 * a category and the message arguments.
 */
public class CheckedLoggingException extends Exception {

    /**
     * This field is not named serialVersionUID, so serialization does not use it as the class
     * version.
     */
    private static final long SERIAL_VERSION = -5815392325115878123L;
    
    private final MessageCode level;
    private final TextStyle category;
    private final String[] args;
    
    private static final Logger2 LOGGER = MessageLoaderFactory.getInstance();
    
    /**
     * Default Constructor
     */
    public CheckedLoggingException() {
        super();
        this.level = null;
        this.args = null;
        this.category = null;
    }
    
    /**
     * Constructs a new CheckedLoggingException with the 
     * specified detail message.
     * 
     * @param message the detail message inherited from {@link Exception}
     */
    public CheckedLoggingException(String message) {
        super(message);
        this.level = null;
        this.args = null;
        this.category = null;
    }
    
    /**
     * Constructs a new CheckedLoggingException with the 
     * specified detail message and cause.
     * 
     * @param message the detail message inherited from {@link Exception}
     * @param cause the actual cause of the exception inherited from {@link Exception}
     */
    public CheckedLoggingException(String message, Throwable cause) {
        super(message, cause);
        this.level = null;
        this.args = null;
        this.category = null;
    }
    
    /**
     * Construct a new CheckedLoggingException.
     * 
     * @param level - level of logging
     * @param args - Arguments to apply to the format string that was defined for the key
     */
    public CheckedLoggingException(MessageCode level, String... args) {
        // The args array is stored as given, not copied; the getter clones on read.
        this.level = level;
        this.args = args;
        this.category = null;
    }

    /**
     * Construct a new CheckedLoggingException.
     * 
     * @param level - Level of logging
     * @param cause - Optional cause to associate with this message
     * @param args - Optional arguments to apply to the format string that was defined for the key
     */
    public CheckedLoggingException(MessageCode level, Throwable cause, String... args) {
        // Delegates with a null category, so getCategory returns null.
        this(level, null, cause, args);
    }
    
    /**
     * Construct a new CheckedLoggingException with an explicit category.
     * 
     * @param level - Level of logging
     * @param category - The category under which the exception should appear
     * @param cause - Optional cause to associate with this message
     * @param args - Optional arguments to apply to the format string that was defined for the key
     */
    public CheckedLoggingException(MessageCode level, TextStyle category, Throwable cause, String... args) {
        // Initialize parent exception
        super(cause);
        
        // Initialize the fields of the class
        this.level = level;
        this.args = args;
        this.category = category;
    }
    
    /**
     * Construct a new CheckedLoggingException with an explicit category.
     * 
     * @param level - Level of logging
     * @param category - The category under which the exception should appear
     * @param args - Optional arguments to apply to the format string that was defined for the key
     */
    public CheckedLoggingException(MessageCode level, TextStyle category, String... args) {
        this.level = level;
        this.args = args;
        this.category = category;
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
    
    /** Attempts to convert a stacktrace into a string
     *
     * @param  cause Cause of the error. It should not be null.
     * @return cause converted into a string
     * @throws NullPointerException if cause is null.
     */
    public static String stackTraceToString(Throwable cause) {
        Validate.notNull(cause, "Cause should not be null.");
        final StringWriter sw = new StringWriter();
        cause.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

}
