package com.amazon.kindle.task;

import com.amazon.kindlegen.ReturnCode;
import com.amazon.kindlegen.output.OutputCallback;

/**
 * The Interface Task.
 */
public interface Task {
    /**
     * Execute task and sets output.
     *
     * @param output_callback the result of the execution.
     * @return the return code
     */
    public ReturnCode execute(String inputFile, OutputCallback output_callback);

    /**
     * Gets the name.
     *
     * @return the name of the task
     */
    public String getName();
}
