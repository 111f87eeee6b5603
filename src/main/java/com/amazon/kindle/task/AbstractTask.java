/*
 * Runs a task as an external command through CommandRunner and reports the outcome as both a
 * ReturnCode and a TaskResult. Subclasses supply the options through buildArgs and call
 * runProcess. runProcess resolves a work directory, appends the input file's absolute path after
 * the options, runs the named command and maps its exit code. The work directory set through
 * setWorkDirectory wins over one derived from the input path, so it must be set before runProcess.
 */
package com.amazon.kindle.task;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.amazon.kindlegen.ReturnCode;
import com.amazon.kindlegen.output.OutputCallback;
import com.amazon.kindlegen.output.TaskResult;
import com.amazon.L.reader.CommandRunner;

public abstract class AbstractTask implements Task
{
    private static final Logger logger = Logger.getLogger(AbstractTask.class);
    private final String id;
    /**
     * Optional override for the command's work directory; null means derive it from the input
     * path.
     */
    private String workDirectory;

    public AbstractTask(String id)
    {
        this.id = id;
    }

    @Override
    public String getName()
    {
        return this.id;

    }

    /**
     * May return null, which runProcess treats as no options; a returned list gets the input path
     * added to it, so it must accept add.
     */
    public abstract List<String> buildArgs();

    @Override
    public abstract ReturnCode execute( String filePath, OutputCallback callback );

    /**
     * taskName is the command CommandRunner runs, while getName (the id) only appears in log
     * lines.
     */
    protected ReturnCode runProcess(String filePath, String taskName, OutputCallback output)
    {
        List<String> args = null;
        TaskResult taskResult = new TaskResult();
        ReturnCode retCode = ReturnCode.RC_OK;
        try
        {
            String workDirectory = this.resolveWorkDirectory(filePath);
            CommandRunner runner = new CommandRunner(workDirectory);

            logger.info("Executing task - " + this.getName());
            args = this.buildArgs();

            if (args == null)
            {
                args = new ArrayList<String>(1);
            }

            final File file = new File(filePath);
            // The input path is always the last argument, after every option from buildArgs.
            args.add(file.getAbsolutePath());
            String out = runner.runCommand(taskName, args.toArray(new String[args.size()]));
            logger.debug("Task Id:" + this.getName() + ": Stdout - " + out);
            taskResult.setOutput(out);
            logger.info("Task Id:" + this.getName() + ": Exit value - " + runner.getExitCode());
            taskResult.setReturnCode(runner.getExitCode());
            // The raw exit code goes into the TaskResult; the mapped ReturnCode is what the method
            // returns.
            retCode = ReturnCode.getReturnCode(runner.getExitCode());
            logger.debug("Task Id:" + this.getName() + ": Return code - " + retCode);
        }
        catch (Throwable th)
        {
            // Any failure, including a work directory that does not exist, is reported as RC_FATAL
            // instead of being thrown.
            logger.error("Task_id: " + this.getName() + ": Encountered Exception.", th);
            taskResult.setException(th);
            taskResult.setReturnCode(ReturnCode.RC_FATAL.getValue());
            retCode = ReturnCode.RC_FATAL;
        }
        finally
        {
            // The callback is optional and runs whether the command finished or threw.
            if (output != null)
            {
                logger.info("Processing output");
                output.onOutput(taskResult);
            }
        }

        return retCode;
    }

    protected final String resolveWorkDirectory(String filePath) throws FileNotFoundException
    {
        String path = null;

        if (this.workDirectory != null)
        {
            path = this.workDirectory;
        }
        else
        {
            if (filePath == null)
            {
                path = "";
            }
            else if (filePath != null)
            {
                path = filePath;
            }
        }

        final File file = new File(path);

        if (!file.exists())
        {
            throw new FileNotFoundException("Couldn't find input file" + file.getAbsolutePath());
        }

        // Example: with no work directory set and filePath /books/a.mobi naming an existing file,
        // the result is the absolute /books; a directory path is used as is.
        path = file.isDirectory() ? file.getAbsolutePath() : file.getAbsoluteFile().getParentFile().getAbsolutePath();
        logger.debug("workDirectory - " + path);
        return path;
    }

    public void setWorkDirectory(String workDirectory)
    {
        this.workDirectory = workDirectory;
    }

    public String getWorkDirectory()
    {
        return this.workDirectory;

    }

}
