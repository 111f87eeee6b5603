/*
 * Configures the strip_hdmedia task with a required output directory, passed as -outdir after the
 * task name, for example [strip_hdmedia, -outdir=out]; the constructor rejects null and the field
 * has no setter, so the flag is always present.
 */
package com.amazon.kindle.task;

import java.util.List;

import org.apache.log4j.Logger;

public class StripHdmediaTask extends BaseTask
{
    private String outputDir = null;

    private static final Logger LOG = Logger.getLogger(StripHdmediaTask.class);

    /**
     * Creates a new StripHdmediaTask object.
     */
    public StripHdmediaTask(String taskId, String outputDirectory)
    {
        super(taskId);

        if (null == outputDirectory)
        {
            throw new IllegalArgumentException("Output directory for the container stripping task can not be null");
        }

        outputDir = outputDirectory;
    }

    public String getOutputDir()
    {
        return outputDir;
    }

    @Override
    public List<String> buildArgs()
    {
        List<String> args = super.buildArgs();

        if (null != outputDir)
        {
            args.add("-outdir=" + outputDir);
        }

        return args;
    }

    @Override
    public String taskName()
    {
        return "strip_hdmedia";
    }
}
