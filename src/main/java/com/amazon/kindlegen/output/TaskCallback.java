package com.amazon.kindlegen.output;

import com.amazon.kindle.task.AssetGenerationTask.TaskType;

/**
 * Receives the status of each step of an asset generation task, then its overall result.
 */
public interface TaskCallback extends OutputCallback
{
    void onTaskStatus(TaskType type, TaskStatus status);

    /**
     * notifyStatus and processOutput only forward to onTaskStatus and onOutput, so implementers
     * supply just those two.
     */
    default void notifyStatus(TaskType type, TaskStatus status)
    {
        onTaskStatus(type, status);
    }

    default void processOutput(TaskResult result)
    {
        onOutput(result);
    }
}
