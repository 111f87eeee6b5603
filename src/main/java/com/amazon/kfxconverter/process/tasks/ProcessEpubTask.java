/*
 * Runs epub processing on the stripped or configured input and records whether it succeeded.
 * Unlike the other steps, a failure here only logs a warning instead of throwing, so the step is
 * still marked finished and its dependents run. They must check isEpubSucceeded to decide whether
 * to use its output.
 */
package com.amazon.kfxconverter.process.tasks;

import com.amazon.kfxconverter.app.ConversionOptions;
import com.amazon.kfxconverter.requests.EpubRequest;
import com.amazon.kfxconverter.metrics.ConversionStatus;
import com.amazon.kfxconverter.metrics.ConversionStep;
import com.amazon.kfxconverter.process.BaseProcess;
import com.amazon.kfxconverter.process.EpubProcess;
import com.amazon.kfxconverter.results.LogResult;
import com.amazon.kfxconverter.util.AppUtils;

import java.util.Map;
import java.util.logging.Logger;

public class ProcessEpubTask extends ProcessTask<LogResult> {

    private final StripSourceTask stripTask;

    /**
     * Written by doWork on this thread; a reader that has joined this thread sees the final value.
     */
    private boolean epubSucceeded = false;

    public ProcessEpubTask(ConversionOptions app, Map<String, ProcessTask> tasks,
            Logger logger, StripSourceTask strip) {

        super(app, tasks, logger, ConversionStep.PROCESSEPUB);

        stepName = "PROCESSEPUB";

        stripTask = strip;
    }

    protected void doWork() throws Exception {

        if (app.debug) {
            logger.info("Epub Processing started...");
        }

        String inputFilePath = app.inputFile;
        if (stripTask != null) {
            inputFilePath = stripTask.getResult().getPath();
        }

        // The extension is passed to the epub request along with the path.
        String inputFileExt = AppUtils.getFileExtension(inputFilePath);

        EpubRequest request = new EpubRequest(inputFilePath, app.convTmpDir, inputFileExt, app.libDir);
        BaseProcess epubProcess = new EpubProcess(request);

        int ret = epubProcess.run(app.debug, logger);
        result = (LogResult) epubProcess.getResult();
        // The result code is recorded whatever the return code is.
        stats.setResultCode(result);

        // Any non-zero return code from epub processing is considered an error.
        if (ret != 0) {
            stats.setStatus(ConversionStatus.FAILED);
            epubSucceeded = false;
            // cleanup is empty for this step, and ProcessTask.run calls it again afterwards.
            cleanup();
            logger.warning("Error in Processing Epub. See log for details : " + result.getName());
        } else {
            stats.setStatus(ConversionStatus.SUCCESS);
            epubSucceeded = true;

            if (app.debug) {
                logger.info("Epub processing successful.");
            }
        }

    }

    public boolean isEpubSucceeded(){
        return this.epubSucceeded;
    }

    protected void cleanup() throws Exception {

    }

}
