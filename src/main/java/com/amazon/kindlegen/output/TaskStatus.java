package com.amazon.kindlegen.output;

/**
 * The status of one task run, filled from the result the task hands to it; the message is the
 * task's output.
 */
public class TaskStatus extends TaskResult implements OutputCallback
{
    @Override
    public void onOutput(TaskResult result)
    {
        // Fields are copied one by one, so later setter calls on the given result do not change
        // this status.
        setCode(result.getCode());
        setOutput(result.getOutput());
        setException(result.getException());
    }

    public String getMessage()
    {
        return getOutput();
    }
}
