/*
 * Builds the mobi output for a conversion run by choosing an input, optionally passing it through
 * font fixing and font encoding, and running the mobi process on it. The input starts as the
 * configured file, is replaced by the strip step's output, and is then replaced by the epub step's
 * output when that step succeeded, so both steps must have finished before doWork runs. After the
 * mobi process, a log process always runs to attach a report path to the result, and only then is
 * success or failure decided. Latencies of the font stages go into the shared conversion report.
 */
package com.amazon.kfxconverter.process.tasks;

import com.amazon.kfxconverter.app.ConversionOptions;
import com.amazon.kfxconverter.client.ClientType;
import com.amazon.kfxconverter.requests.BookMetadata;
import com.amazon.kfxconverter.requests.MobiRequest;
import com.amazon.kfxconverter.metrics.ConversionReport;
import com.amazon.kfxconverter.metrics.ConversionStatus;
import com.amazon.kfxconverter.metrics.ConversionStep;
import com.amazon.kfxconverter.metrics.MetricKey;
import com.amazon.kfxconverter.process.BaseProcess;
import com.amazon.kfxconverter.process.FontEncoder;
import com.amazon.kfxconverter.process.FontFixProcess;
import com.amazon.kfxconverter.process.KgLogProcess;
import com.amazon.kfxconverter.process.MobiProcess;
import com.amazon.kfxconverter.results.PathResult;
import com.amazon.kfxconverter.results.TitledResult;
import com.amazon.kfxconverter.util.AppUtils;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

public class CreateMobiTask extends ProcessTask<PathResult> {

    /**
     * May be null, in which case the configured input file is used instead of a stripped copy.
     */
    private final StripSourceTask stripTask;

    /**
     * May be null; its output path is used only when it reports success.
     */
    private final ProcessEpubTask epubTask;

    /**
     * Receives latency entries for the font fix and encoding stages, which run only for the
     * preview client.
     */
    private final ConversionReport metrics;

    public CreateMobiTask(ConversionOptions app, Map<String, ProcessTask> tasks, Logger logger,
                          StripSourceTask strip, ProcessEpubTask epub, ConversionReport metrics) {

        super(app, tasks, logger, ConversionStep.CREATEMOBI);

        this.stepName = "CREATEMOBI";

        this.stripTask = strip;
        this.epubTask = epub;
        this.metrics = metrics;
    }

    protected void doWork() throws Exception {

        if (app.debug) {
            logger.info("Creating mastermobi started...");
        }
        String inputFilePath = app.inputFile;

        // Later overrides win: epub output beats strip output, which beats the configured input.
        if (stripTask != null) {
            inputFilePath = stripTask.getResult().getPath();
        }

        if (epubTask != null && epubTask.isEpubSucceeded()) {
            inputFilePath = epubTask.getResult().getPath();
        }

        ClientType clientType = ClientType.getClientType(app.clientType);

        // Only the preview client gets font fixing and encoding; any failure there falls back to
        // the path chosen above.
        if (ClientType.PREVIEW.equals(clientType)) {
            inputFilePath = applyFontFixAndEncoding(inputFilePath, app.convTmpDir, app.debug, logger);
        }

        MobiRequest request = new MobiRequest(app.libDir, app.convTmpDir, inputFilePath,
                app.outFileName, app.compressionType, app.locale, app.toolVersion, app.verbose);
        BaseProcess mobiGenProcess = new MobiProcess(request);
        int ret = mobiGenProcess.run(app.debug, logger);

        result = (PathResult) mobiGenProcess.getResult();

        // An existing output file counts as success regardless of the return code
        File createdMobi =  new File(result.getPath());
        if (createdMobi.isFile() && createdMobi.exists()){
            ret = 0;
        }

        // The log process runs whether or not mobi generation succeeded, keyed by the mobi
        // result's name, so a report path is attached even on failure; it logs through app.logger
        // rather than this task's logger.
        BookMetadata kgLog = new BookMetadata(app.libDir, app.tmpDir,
                ((PathResult) mobiGenProcess.getResult()).getName());
        KgLogProcess kgLogProcess = new KgLogProcess(kgLog);
        kgLogProcess.run(app.debug, app.logger);
        TitledResult glossResult = kgLogProcess.getGlossaryResult();
        result.setReportPath(glossResult.getReportPath());

        // The exception reaches ProcessTask.run, which leaves this step unfinished so that
        // dependent steps abort; only debug mode puts the result name in the message.
        if (ret != 0) {
            stats.setStatus(ConversionStatus.FAILED);
            stats.setMessage(result.getName());

            if (app.debug) {
                throw new Exception("Error in creating mastermobi. See log for details : "
                        + result.getName());
            } else {
                throw new Exception("Error in conversion.");
            }
        }

        stats.setPath(result.getPath());
        stats.setStatus(ConversionStatus.SUCCESS);
        stats.setMessage(result.getName());
        logger.info("RESPONSE1: MASTERMOBI CREATION SUCCESSFUL");
        if (app.debug) {
            logger.info("Creating mastermobi successful.");
        }
    }

    /**
     * Runs font fix and then font encoding, and returns the encoder output if that file exists,
     * otherwise the original input. Example: if fixFont throws, the encoder receives
     * inputFilePath; if fixFont succeeds but the encoder output file is missing, the font-fixed
     * file is dropped and inputFilePath is returned. It never throws, and failures are logged only
     * in debug mode.
     */
    private String applyFontFixAndEncoding(String inputFilePath, String convTmpDir, boolean debug, Logger logger) {

        try {
            String encogerIn = null;
            long startTime = System.currentTimeMillis();
            long fontFixLatency = 0;
            long encogerLatency = 0;

            try {
                FontFixProcess fontFixProcess = new FontFixProcess();
                // Work directories are created under the conversion temp dir before the fix runs;
                // a failure creating them is handled like a font fix failure.
                String fontFixTempDir = AppUtils.createDirectory(app.convTmpDir, "fontFixTemp");

                // Run Font fix
                encogerIn = fontFixProcess.fixFont(inputFilePath, AppUtils.createDirectory(app.convTmpDir, "fontFixOut"),
                        fontFixTempDir, app.debug, logger);
                // Measured from the start of the method, and recorded only when the fix succeeds.
                fontFixLatency = (System.currentTimeMillis() - startTime);
                metrics.addLatency(MetricKey.FONT_FIX_LATENCY.getValue(), Long.toString(fontFixLatency));
            } catch (Exception e) {
                if (debug) {
                    logger.info("Font fix not ran:" + e.getMessage());
                }
                // Falling back here lets encoding still run on the unfixed input.
                encogerIn = inputFilePath;
            }

            // The timer restarts so that encoder latency excludes font fix time.
            startTime = System.currentTimeMillis();
            // Run Encoger
            FontEncoder encoger = new FontEncoder();
            String encogerOut = encoger.encodeFonts(encogerIn
                    , AppUtils.createDirectory(app.convTmpDir, "encogerTemp")
                    , AppUtils.createDirectory(app.convTmpDir, "encogerOut")
                    , app.debug, logger);
            encogerLatency = (System.currentTimeMillis() - startTime);
            metrics.addLatency(MetricKey.ENCOGER_LATENCY.getValue(), Long.toString(encogerLatency));
            if (new File(encogerOut).exists()) {
                return encogerOut;
            } else {
                return inputFilePath;
            }

        } catch (Exception e) {
            // Reached when directory creation, encoding or latency recording throws; the original
            // input is then returned below.
            if (debug) {
                logger.info("Encoger not ran:" + e.getMessage());
            }
        }

        return inputFilePath;
    }

    /**
     * ProcessTask.run calls this after doWork whenever the step started its work, including after
     * a failure; it resets the step's report to an empty array.
     */
    protected void cleanup() throws Exception {
        stats.setReport(new org.json.JSONArray());
    }

}
