/*
 * Configures the purge_media task. The purge type, the required output directory and two cover
 * options become flags in a fixed order; for example, PURGE_ALL_MEDIA with both options set gives
 * [purge_media, -outdir=out, -purger_type=1, -keep_cover, -optimize_cover_for_eink].
 */
package com.amazon.kindle.task;

import java.util.List;

import org.apache.log4j.Logger;

public class PurgeMediaTask2 extends BaseTask {
    private String outputDir = null;

    private int purgerType;

    private boolean keepCover;

    private boolean optimizeCover;

    public enum PurgeType {
        PURGE_ONLY_IMAGE, PURGE_ALL_MEDIA,
    }

    private static final Logger LOG = Logger.getLogger(PurgeMediaTask2.class);

    /**
     * Creates a new PurgeMediaTask2 object.
     */
    public PurgeMediaTask2(String taskId, String outputDirectory,
            PurgeType type, boolean keepCoverImage, boolean optimizeCover) {
        super(taskId);
        // PURGE_ONLY_IMAGE maps to 0 and PURGE_ALL_MEDIA to 1; a null type throws
        // NullPointerException at the equals call, before the directory check.
        if (type.equals(PurgeType.PURGE_ONLY_IMAGE)) {
            this.purgerType = 0;
        } else if (type.equals(PurgeType.PURGE_ALL_MEDIA)) {
            this.purgerType = 1;
        } else {
            throw new IllegalArgumentException("Invalid type specified for container generation");
        }

        if (null == outputDirectory)
        {
            throw new IllegalArgumentException("Output directory for the container generation task can not be null");
        }
        this.outputDir = outputDirectory;

        this.keepCover = keepCoverImage;

        this.optimizeCover = optimizeCover;
    }

    public String getOutputDir() {
        return outputDir;
    }

    @Override
    public List<String> buildArgs() {
        List<String> args = super.buildArgs();

        if (null != outputDir) {
            args.add("-outdir=" + outputDir);
        }

        // The constructor only ever sets purgerType to 0 or 1, so this flag is always present.
        if (-1 != this.purgerType) {
            args.add("-purger_type=" + this.purgerType);
        }

        if (this.keepCover) {
            args.add("-keep_cover");
        }

        if (this.optimizeCover) {
            args.add("-optimize_cover_for_eink");
        }

        return args;
    }

    @Override
    public String taskName() {
        return "purge_media";
    }
}
