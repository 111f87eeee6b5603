package com.amazon.adapter.common.callback2;

import com.amazon.error.CheckedLoggingException;

/**
 * Similar to the java.lang.Runnable interface except that it throws a checked exception.
 */
public interface ThrowingAction
{
    /**
     * Run the action.
     */
    void run() throws CheckedLoggingException;
}
