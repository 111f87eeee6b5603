/*
 * Base type for cleaner steps; each subclass does its work in execute, which may throw
 * CheckedLoggingException.
 */
package com.amazon.html.cleaner.task;

import com.amazon.error.CheckedLoggingException;

public abstract class CleanerTask {

    public abstract void execute() throws CheckedLoggingException;
}
