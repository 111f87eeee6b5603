/*
 * Configures the strip_extra_content task with a required output directory, and offers a static
 * check of whether a file can be stripped.
 */
package com.amazon.kindle.task;

import java.util.List;

import org.apache.log4j.Logger;

import com.amazon.L.reader.MobiIdentifier;
import com.g.a.layout.IndexException;

public class StripExtraContentTask extends BaseTask
{
    private String outputDir = null;

    private static final Logger LOG = Logger.getLogger(StripExtraContentTask.class);

    /**
     * Creates a new StripExtraContentTask object.
     */
    public StripExtraContentTask(String taskId, String outputDirectory)
    {
        super(taskId);

        if (null == outputDirectory)
        {
            throw new IllegalArgumentException("Output directory for the source splitter task can not be null");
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
        return "strip_extra_content";
    }

    public static boolean canStripExtraContent(String filepath)
            throws IndexException
    {
        // True when StripSourceTask finds its source marker in the file or MobiIdentifier reports
        // a mobi file. The second check runs only if the first is false, and an IndexException
        // from either reaches the caller.
        return StripSourceTask.containsSourceMarker(filepath) ||
               MobiIdentifier.isMobiFile(filepath);
    }
}
