package com.amazon.adapter.common.floatstyle;

import com.amazon.error.CheckedLoggingException;

/**
 * Handles one style property on behalf of FloatStyleProcessor, which creates one handler per
 * collected style name.
 */
public interface StyleHandler {

    /**
     * Interface to handle a single Float style
     * 
     * @param value
     *            value of the style
     * @throws CheckedLoggingException
     */
    public void apply(String value) throws CheckedLoggingException;

}
