package com.amazon.V.d;

/**
 * Runs a task later, on a thread of the executor's choosing (PrerenderThread defers the start of its tasks to it).
 */
public interface DeferredExecutor
{
    /**
     * The executor picks the thread and the time, so callers can't assume the task has run when
     * this returns.
     */
    void invokeLater(Runnable task);
}
