/*
 * Configures the extract_multimedia task with a required output directory, giving for example
 * [extract_multimedia, -outdir=out]. This outputDir is a separate field that only feeds the
 * -outdir flag; the directory handed to runProcess is still the one BaseTask took from ToolPaths.
 * The three helper methods use no instance state and delegate to MobiIdentifier to read a unique
 * id or test a file's version.
 */
package com.amazon.kindle.task;

import java.util.List;

import org.apache.log4j.Logger;

import com.amazon.ebook.mobi.BookException;
import com.amazon.L.reader.MobiIdentifier;
import com.g.a.layout.IndexException;

public class ExtractMultimediaTask extends BaseTask
{
    private String outputDir = null;

    private static final Logger LOG = Logger.getLogger(ExtractMultimediaTask.class);

    /**
     * Creates a new ExtractMultimediaTask object.
     */
    public ExtractMultimediaTask(String taskId, String outputDirectory)
    {
        super(taskId);

        if (null == outputDirectory)
        {
            throw new IllegalArgumentException("Output directory for the spliteMultimedia task can not be null");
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
        return "extract_multimedia";
    }
    
    public String readMultimediaInfo(String filepath) throws IndexException, BookException
    {
        return MobiIdentifier.readUniqueId(filepath);
    }
    
    public boolean isMultimediaFile(String mobiFile) throws IndexException
    {
        return MobiIdentifier.isVersion8File(mobiFile);
    }
    
    public boolean isMultimediaContainer(String mobiFile) throws IndexException
    {
        return MobiIdentifier.isVersion9File(mobiFile);
    }
}
