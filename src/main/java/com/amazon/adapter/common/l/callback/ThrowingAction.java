/*
 * Callback whose run may throw CheckedLoggingException, so the action can be passed around as a
 * value.
 */
package com.amazon.adapter.common.l.callback;

import com.amazon.error.CheckedLoggingException;

public interface ThrowingAction {
    void run() throws CheckedLoggingException;
}
