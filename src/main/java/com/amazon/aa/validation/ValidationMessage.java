package com.amazon.aa.validation;

import com.amazon.conversion.errors.MessageCode;

/**
 * Encapsulates validation errors for neatly generating error messages.
 */
public class ValidationMessage {

    /**
     * The message code and its arguments are formatted together, so the argument order must match
     * the placeholders in the message.
     */
    private final MessageCode error;
    private final String[] args;

    public ValidationMessage(MessageCode error, String... args) {
        this.error = error;
        this.args = args;
    }


    /**
     * Retrieves the arguments associated with the error.
     * @return the arguments associated with the error
     */
    public String[] getArgs() {
        // A clone is returned so callers cannot change the stored arguments. A null varargs array
        // would throw here.
        return args.clone();
    }

    /**
     * Retrieves the error for the object.
     * @return the error for the object
     */
    public MessageCode getError() {
        return error;
    }

}
