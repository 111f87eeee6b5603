/*
 * Holds an output directory for command line tasks and routes execution to
 * AbstractTask.runProcess, passing that directory as its second argument. Subclasses name the tool
 * task through taskName, and they extend buildArgs by calling super.buildArgs and appending their
 * flags after the name. runTask runs the task with a fresh TaskOutput and returns the return code
 * collected there.
 */
package com.amazon.kindle.task;

import java.util.ArrayList;
import java.util.List;

import com.amazon.kindlegen.ReturnCode;
import com.amazon.kindlegen.ToolPaths;
import com.amazon.kindlegen.output.OutputCallback;
import com.amazon.kindlegen.output.TaskOutput;

/**
 * Base task for command line tasks. The task name is put first in the
 * command line arguments.
 */
public abstract class BaseTask extends AbstractTask
{
    private String outputDir;

    public BaseTask(String id)
    {
        super(id);
        // Without an explicit directory, the value comes from ToolPaths.getKindletoolPath.
        this.outputDir = ToolPaths.getKindletoolPath();
    }
    
    public BaseTask(String id, String outputDir) {
        super(id);
        this.outputDir = outputDir;
    }

    @Override
    public ReturnCode execute(String processWorkingDir, OutputCallback callback)
    {
        return runProcess(processWorkingDir, outputDir, callback);
    }

    public ReturnCode runTask(String processWorkingDir)
    {
        TaskOutput output = new TaskOutput();
        // The ReturnCode returned by execute is ignored; the result is the one recorded in the
        // TaskOutput callback.
        execute(processWorkingDir, output);
        return output.getReturnCode();
    }
    
    @Override
    public List<String> buildArgs()
    {
        List<String> args = new ArrayList<String>();
        String taskName = taskName();
        // A null task name yields an empty list, so subclass flags then come first.
        if (taskName != null)
        {
            args.add(taskName);
        }
        return args;
    }

    
    /**
     * Name of the kindletoolchain task
     */
    public abstract String taskName();

}
