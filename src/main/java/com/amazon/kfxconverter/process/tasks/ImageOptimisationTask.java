/*
 * Runs the YJ image optimiser on the YJ step's result at a fixed HD resolution and records its
 * output path in the step statistics. A non-zero return code marks the step failed and throws,
 * which ProcessTask.run turns into an unfinished step so that dependents abort.
 */
package com.amazon.kfxconverter.process.tasks;

import com.amazon.kfxconverter.app.ConversionOptions;
import com.amazon.kfxconverter.requests.ImageRequest;
import com.amazon.kfxconverter.metrics.ConversionStatus;
import com.amazon.kfxconverter.metrics.ConversionStep;
import com.amazon.kfxconverter.process.BaseProcess;
import com.amazon.kfxconverter.process.YjImageOptimiserProcess;
import com.amazon.kfxconverter.results.FontResult;

import java.util.Map;
import java.util.logging.Logger;

public class ImageOptimisationTask extends ProcessTask<FontResult> {

    private final CreateYjTask yjTask;

    /**
     * Fixed resolution passed to every request.
     */
    private final static String resolution = "HD";

    public ImageOptimisationTask(ConversionOptions app, Map<String, ProcessTask> tasks,
            Logger logger, CreateYjTask yjTask) {

        super(app, tasks, logger, ConversionStep.IMGOPTIMISATION);

        this.yjTask = yjTask;
        this.stepName = "IMGOPTIMISATION";
    }

    protected void doWork() throws Exception {

        optimiseImages();
    }

    private void optimiseImages() throws Exception {

        if (app.debug) {
            logger.info("Image optimisation started...");
        }

        // Reads the YJ task's result, which is null when that step skipped conversion; the YJ task
        // must have finished first.
        ImageRequest request = new ImageRequest(app.libDir, app.convTmpDir, yjTask.getResult(), resolution);

        BaseProcess imgOptProcess = new YjImageOptimiserProcess(request);

        int ret = imgOptProcess.run(app.debug, logger);

        // The result is stored before the check so that the failure message can name it.
        result = (FontResult) imgOptProcess.getResult();

        if (ret != 0) {
            stats.setStatus(ConversionStatus.FAILED);
            if (app.debug) {
                throw new Exception("Error in image optimisation. See log for details : "
                        + result.getName());
            } else {
                throw new Exception("Error in conversion.");
            }
        }

        stats.setStatus(ConversionStatus.SUCCESS);
        stats.setPath(getResult().getPath());
        if (app.debug) {
            logger.info("Image optimisation successful");
        }
    }

    protected void cleanup() throws Exception {

        stats.setReport(new org.json.JSONArray());
    }
}
