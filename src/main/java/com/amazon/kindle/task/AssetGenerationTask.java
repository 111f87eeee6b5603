/*
 * Base for asset-generation steps that work on an input path and write into a required output
 * directory. It supplies the TaskType labels that callers pass along with each step's TaskStatus.
 * It also has helpers that fill a TaskResult with a success or error code and a one-line message.
 * Unlike the command-running tasks it does not implement Task; GenerateJpegxrContainerTask and
 * MasterMobiTask each define their own process method.
 */
package com.amazon.kindle.task;

import org.apache.log4j.Logger;

import com.amazon.kindlegen.ReturnCode;
import com.amazon.kindlegen.output.TaskResult;

/**
 * Abstract Task for AssetGeneration
 */
public abstract class AssetGenerationTask 
{
    private String outputDir = null;
    /**
     * Labels that identify which step a reported TaskStatus belongs to; getTaskName gives the
     * readable form.
     */
    public static enum TaskType
    {
        SPLIT_MASTERMOBI_TASK("Split Mastermobi Task"),
        STRIP_POSITION_MAP_TASK("Strip Position Map Task"),
        GENERATE_CONTAINER_TASK("Generate Container Task"),
        GENERATE_JPEGXR_CONTAINER_TASK("Generate JPEGXR conatainer"),
        STRIP_CONTAINER_TASK("Strip Container Task"),
        PURGE_MEDIA_TASK("Purge Media Task"),
        CREATE_EMM_ASSET_TASK("Create EMM Asset Task");
        private final String m_taskName;
        TaskType(final String name)
        {
            m_taskName = name;
        }
        public String getTaskName()
        {
            return m_taskName;
        }
    };
    private static final Logger logger = Logger.getLogger(AssetGenerationTask.class);

    private final String inputPath;

    public String getInputPath() {
        return inputPath;
    }

    /**
     * inputPath may be null, but a null outputDir is rejected.
     */
    public AssetGenerationTask(String filePath, String outputDir) 
    {
        this.inputPath = filePath;
        if (null == outputDir)
        {
            throw new IllegalArgumentException("Output directory for the asset generation task can not be null");
        }
        this.outputDir = outputDir;
    }

    /**
     * get the output directory
     */
    public String getOutputDir()
    {
        return this.outputDir;
    }
    
    protected void reportError(TaskResult taskResult, String taskName)
    {
        taskResult.setReturnCode(ReturnCode.RC_ERROR.getValue());
        // Example: taskName /in/book.mobi gives the output "Error(/in/book.mobi) : Assets are not
        // created successfully" followed by a newline.
        taskResult.setOutput("Error(" + taskName + ") : Assets are not created successfully\n");
    }
    
    protected void reportSuccess(TaskResult taskResult, String taskName)
    {
        taskResult.setReturnCode(ReturnCode.RC_OK.getValue());
        taskResult.setOutput("OK: Assets created successfully for " + taskName + "\n");
    }
}
