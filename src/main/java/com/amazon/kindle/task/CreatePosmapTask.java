package com.amazon.kindle.task;

import java.util.List;

import org.apache.log4j.Logger;

/**
 *  Task to strip the position map from the mobi
 */
public class CreatePosmapTask extends BaseTask
{
    private String outputDir = null;
    private static final Logger logger2 = Logger.getLogger( CreatePosmapTask.class );

    /**
     * Constructor that takes in the task name and the output directory
     */
    public CreatePosmapTask(String name, String output)
    {
        super(name);
        if (null == output)
        {
            throw new IllegalArgumentException("Output directory for the position map creator task can not be null");
        }
        this.outputDir = output;
    }

    /**
     * get the output directory
     */
    public String getOutputDir()
    {
        return this.outputDir;
    }

    /**
     * Method to formulate the command line option that needs to be passed to the Strip Position map task
     */
    @Override
    public List<String> buildArgs()
    {
        List<String> builtArgs = super.buildArgs();
        if (null != this.outputDir)
        {
            builtArgs.add("-outdir=" + this.outputDir);
        }
        return builtArgs;
    }

    @Override
    public String taskName()
    {
        return "create_posmap";
    }
}
