package com.amazon.kindlegen.output;

/**
 * Receives the result of a task run.
 */
public interface OutputCallback
{
    void onOutput(TaskResult result);

    /**
     * Only onOutput needs implementing; onResult passes the result to it unchanged.
     */
    default void onResult(TaskResult result)
    {
        onOutput(result);
    }
}
