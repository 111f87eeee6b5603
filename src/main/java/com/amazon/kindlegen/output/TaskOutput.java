package com.amazon.kindlegen.output;

import com.amazon.kindlegen.ReturnCode;

/**
 * Keeps the result of a task run for the caller that waits for it.
 */
public class TaskOutput implements OutputCallback
{
    private final TaskStatus status = new TaskStatus();

    @Override
    public void onOutput(TaskResult result)
    {
        status.onOutput(result);
    }

    /**
     * Returns the same object as getStatus, so it shows whatever the last onOutput call copied in.
     */
    public TaskResult getTaskResult()
    {
        return status;
    }

    public TaskStatus getStatus()
    {
        return status;
    }

    public ReturnCode getReturnCode()
    {
        return ReturnCode.getReturnCode(status.getCode());
    }
}
