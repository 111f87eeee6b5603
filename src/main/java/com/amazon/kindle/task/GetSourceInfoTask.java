/*
 * Builds the get_source_info step with one extra -outdir argument, whose value comes from the
 * annotationZip constructor parameter.
 */
package com.amazon.kindle.task;

import java.util.List;

/**
 * The Class GetSourceInfoTask.
 */
public class GetSourceInfoTask extends BaseTask {
    private String outDir = null;
    
    /**
     * Both constructors reject a null annotationZip, so buildArgs always emits -outdir; this one
     * passes only the jobId to the base class.
     */
    public GetSourceInfoTask(String jobId, String annotationZip) {
        super(jobId);
        if (null == annotationZip) {
            throw new IllegalArgumentException(
                    "outDir for GetSourceInfoTask cannot be null");
        }
        this.outDir = annotationZip;        
    }

    /**
     * Same as the two-argument form, except that outputDir is also handed to the base class
     * constructor.
     */
    public GetSourceInfoTask(String jobId, String outputDir, String annotationZip) {
        super(jobId, outputDir);
        if (null == annotationZip) {
            throw new IllegalArgumentException(
                    "outDir for GetSourceInfoTask cannot be null");
        }
        this.outDir = annotationZip;
    }
   
    @Override
    public List<String> buildArgs() {
        List<String> baseList = super.buildArgs();
        if (null != outDir) {
            baseList.add("-outdir=" + outDir);
        }        
        return baseList;
    }

    @Override
    public String taskName() {
        return "get_source_info";
    }

}
