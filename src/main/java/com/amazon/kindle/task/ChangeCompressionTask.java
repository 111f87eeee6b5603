/*
 * Configures the change_compression command with optional compression and output-directory
 * options, and in execute hands the collected TaskResult to the caller's callback.
 */
package com.amazon.kindle.task;

import java.util.List;

import org.apache.log4j.Logger;

import com.amazon.kindlegen.CommandLineOptions;
import com.amazon.kindlegen.ReturnCode;
import com.amazon.kindlegen.output.OutputCallback;
import com.amazon.kindlegen.output.TaskOutput;

/**
 * This is a task which will change the compression type of a  Mobi file
 */
public class ChangeCompressionTask extends BaseTask
{

    private static final Logger logger4 = Logger.getLogger(ChangeCompressionTask.class);
    private String outputDir = null;
    /**
     * Holds the option text from CompressionValue.getParameterValue, not the enum itself; null
     * means the option is left out.
     */
    private String compression = null;

    public ChangeCompressionTask(final String name)
    {
        super(name);
    }

    @Override
    public String taskName()
    {
        return "change_compression";
    }

    @Override
    public List<String> buildArgs()
    {
        // The options from super.buildArgs come first, then -compression and -outdir in that
        // order, each only when set.
        List<String> args = super.buildArgs();
        if (compression != null)
        {
            args.add("-compression=" + compression);
        }
        if (outputDir != null)
        {
            args.add("-outdir=" + outputDir);
        }
        return args;
    }

    public void setOutputDir(String dir)
    {
        outputDir = dir;
    }

    public String getOutputDir()
    {
        return outputDir;
    }

    public void setCompression(CommandLineOptions.CompressionValue compressionValue)
    {
        // A null compressionValue throws NullPointerException here.
        this.compression = compressionValue.getParameterValue();
    }

    @Override
    public ReturnCode execute(String filePath, OutputCallback callback)
    {
        // The result is gathered in a local TaskOutput so it can be forwarded. The return value of
        // super.execute is not used, and callback must not be null.
        TaskOutput taskOutput = new TaskOutput();
        super.execute(filePath, taskOutput);
        callback.onOutput(taskOutput.getTaskResult());
        return taskOutput.getReturnCode();
    }
}
