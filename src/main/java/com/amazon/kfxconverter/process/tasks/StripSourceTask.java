/*
 * Strips the configured input file with the strip process and makes the stripped copy the input
 * for later steps. The return code is forced to -1 when a path is reported but no regular file
 * exists there, or when the process failed. The code is then stored in the result's count, and any
 * non-zero value fails the step.
 */
package com.amazon.kfxconverter.process.tasks;

import com.amazon.kfxconverter.app.ConversionOptions;
import com.amazon.kfxconverter.requests.StripRequest;
import com.amazon.kfxconverter.metrics.ConversionStatus;
import com.amazon.kfxconverter.metrics.ConversionStep;
import com.amazon.kfxconverter.process.BaseProcess;
import com.amazon.kfxconverter.process.StripSourceProcess;
import com.amazon.kfxconverter.results.CountResult;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

public class StripSourceTask extends ProcessTask<CountResult> {

    public StripSourceTask(ConversionOptions app, Map<String, ProcessTask> tasks, Logger logger) {

        super(app, tasks, logger, ConversionStep.STRIPSOURCE);

        stepName = "STRIPSOURCE";
    }

    protected void doWork() throws Exception {

        if (app.debug) {
            logger.info("Strip source started...");
        }

        StripRequest request = new StripRequest(app.libDir, app.convTmpDir, app.inputFile);
        BaseProcess stripSrcProcess = new StripSourceProcess(request);

        int ret = stripSrcProcess.run(app.debug, logger);
        result = (CountResult) stripSrcProcess.getResult();
        stats.setResultCode(result);

        // Example: if the process returns 0 but the file is missing, ret becomes -1, the count is
        // -1 and the step throws; a non-zero code with an existing file also becomes -1. With a
        // null path this check is skipped and the process code stands.
        if (result.getPath() != null) {
            File stripResultFile =  new File(result.getPath());
            if (!stripResultFile.isFile() || !stripResultFile.exists() || ret != 0){
                ret = -1;
            }
        }

        result.setCount(ret);

        if (ret != 0) {
            stats.setStatus(ConversionStatus.FAILED);
            if (app.debug) {
                throw new Exception("Error in strip source. See log for details : "
                        + result.getName());
            } else {
                throw new Exception("Error in conversion.");
            }
        }

        stats.setStatus(ConversionStatus.SUCCESS);

        if (app.debug) {
            logger.info("Strip source successful.");
        }

        // Later steps use the stripped source as input file
        app.inputFile = result.getPath();
    }

    protected void cleanup() throws Exception {
        // No-op... No need cleanup for this step...
    }

}
