/*
 * Configures the generate_container step. The constructor requires an output directory and turns
 * the ContainerType choice into a numeric code. buildArgs then appends -outdir, -container_type
 * and, for the JPEG XR case, the paths of two converter binaries to the arguments from the base
 * class. Only the image, fonts and JPEG XR types are accepted.
 */
package com.amazon.kindle.task;

import java.util.List;

import org.apache.log4j.Logger;

import com.amazon.kindlegen.ToolPaths;

/**
 * The Class ContainerTask.
 */
public class ContainerTask extends BaseTask {

    private String outDir = null;
    /**
     * Numeric code sent as -container_type: 0 for image, 1 for fonts and 4 for JPEG XR; the
     * constructor assigns no other value.
     */
    private int containerType;
    private static final Logger LOG = Logger.getLogger(ContainerTask.class);

    /**
     * The Enum ContainerType.
     */
    public enum ContainerType {
        CONTAINERTYPE_IMAGE,
        CONTAINERTYPE_FONTS,
        CONTAINERTYPE_JPEGXR,
        CONTAINERTYPE_NONE
    };

    /**
     * Constructor.
     */
    public ContainerTask(String jobId, String outDir,
            ContainerType containerType) {
        super(jobId);
        if (null == outDir) {
            throw new IllegalArgumentException(
                    "Output directory for the container generation task can not be null");
        }
        this.outDir = outDir;
        // A null containerType throws NullPointerException at this equals call, and
        // CONTAINERTYPE_NONE falls through to the IllegalArgumentException below.
        if(containerType.equals(ContainerType.CONTAINERTYPE_FONTS)) {
          this.containerType = 1;
        }
        else if(containerType.equals(ContainerType.CONTAINERTYPE_IMAGE)) {
          this.containerType = 0;
        }
        else if(containerType.equals(ContainerType.CONTAINERTYPE_JPEGXR)) {
            this.containerType = 4;
        }
        else {
          throw new IllegalArgumentException("Invalid type specified for container generation");
        }
        
    }

    public String getOutDir() {
        return outDir;
    }

    @Override
    public List<String> buildArgs() {
        // These arguments are appended after whatever the base class buildArgs returned, so the
        // base arguments come first.
        List<String> baseList = super.buildArgs();
        if (null != outDir) {
            baseList.add("-outdir=" + outDir);
        }
        if( -1 != this.containerType) {
          baseList.add("-container_type=" + containerType);
        }
        // JPEG XR containers also need the converter binaries
        if(4 == this.containerType) {
          baseList.add("-jxrbin=" + ToolPaths.getJpegxrBinaryPath());
          baseList.add("-pgmbin=" + ToolPaths.getPgmBinaryPath());
        }
        return baseList;
    }

    @Override
    public String taskName() {
        return "generate_container";
    }
}
