package com.amazon.V.d;

/**
 * Runs a task later, on a thread of the executor's choosing (PrerenderThread defers the start of its tasks to it).
 */
public interface a_2
{
    void a(Runnable task);
}
