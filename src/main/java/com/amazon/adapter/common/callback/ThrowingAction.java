package com.amazon.adapter.common.callback;

import com.amazon.error.CheckedLoggingException;

/**
 * An action that can throw checked logging exceptions.
 */
public interface ThrowingAction {
    /**
     * Executes an action
     * @throws CheckedLoggingException
     *             When the action fails
     */
    void execute() throws CheckedLoggingException;
}
