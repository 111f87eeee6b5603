/*
 * Converts the source to YJ output by running the KFX process, then writes a book.kcb JSON
 * manifest beside the produced output. The input is the configured file, replaced by the strip
 * step's output, and conversion happens only when the epub step reports success. Otherwise the
 * step logs a warning and returns with no result, so doWork skips the manifest and the step still
 * counts as finished. For the preview client several request options are turned off, and after
 * success the KFX output and feature info are copied into a canonical_YJ directory.
 */
package com.amazon.kfxconverter.process.tasks;

import com.amazon.kfxconverter.app.ConversionOptions;
import com.amazon.kfxconverter.client.ClientType;
import com.amazon.kfxconverter.requests.YjRequest;
import com.amazon.kfxconverter.requests.YjRequestBuilder;
import com.amazon.kfxconverter.metrics.ConversionStatus;
import com.amazon.kfxconverter.metrics.ConversionStep;
import com.amazon.kfxconverter.process.BaseProcess;
import com.amazon.kfxconverter.process.KfxProcess;
import com.amazon.kfxconverter.results.ReportResult;
import com.amazon.kfxconverter.util.AppUtils;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class CreateYjTask extends ProcessTask<ReportResult> {

    /**
     * May be null, in which case the configured input file is used.
     */
    private final StripSourceTask stripTask;

    /**
     * Must not be null, because createYj calls isEpubSucceeded on it unconditionally.
     */
    private final ProcessEpubTask epubTask;

    public CreateYjTask(ConversionOptions app, Map<String, ProcessTask> tasks,
            Logger logger, StripSourceTask strip, ProcessEpubTask epub) {

        super(app, tasks, logger, ConversionStep.CREATEYJ);

        stepName = "CREATEYJ";
        stripTask = strip;
        epubTask = epub;
    }

    protected void doWork() throws Exception {

        createYj();
        if (result != null) {
            createManifest();
        }
    }

    private void createManifest() throws Exception {

        // result is null when createYj skipped conversion because the epub step failed, so doWork
        // calls this only when result is set.
        String outputDir = new File(result.getPath()).getParent();

        // The manifest is placed in the parent directory of the result path, next to the converted
        // output.
        String filename = AppUtils.createFile(outputDir, "book.kcb");

        try {
            String output = null;
            // The top-level object has three keys: an empty content_hash object, metadata, and an
            // empty tool_data object.
            JSONObject password = new JSONObject();
            password.put("content_hash", new JSONObject());

            JSONObject inner = new JSONObject();
            inner.put("book_path", "");
            inner.put("format", "yj");
            String platformName = "";
            // The platform is matched by substring on the lowercased os.name, in the order
            // windows, linux, mac; an unmatched OS leaves the platform as an empty string.
            String osname = System.getProperty("os.name").toLowerCase();

            if (osname.indexOf("windows") >= 0) {
                platformName = "win";
            } else if (osname.indexOf("linux") >= 0) {
                platformName = "linux";
            } else if (osname.indexOf("mac") >= 0) {
                platformName = "mac";
            }

            inner.put("platform", platformName);
            inner.put("tool_name", "KPR");
            password.put("metadata", inner);

            JSONObject toolData = new JSONObject();
            password.put("tool_data", toolData);
            String encoding = "UTF-8";
            // Serialised with four-space indentation and written as UTF-8, replacing any existing
            // file.
            output = password.toString(4);
            FileUtils.writeStringToFile(new File(filename), output, encoding);

        } catch (Exception e) {
            // Any failure, including the write, is rethrown with a fixed message, and the original
            // cause is not kept.
            if (app.debug) {
                throw new Exception("Error in creating manifest file.");
            } else {
                throw new Exception("Error in conversion.");
            }
        }
    }

    private void deleteStyleSheet() {
        FileUtils.deleteQuietly(new File(app.convTmpDir + File.separator
                + "KindleStyleSheet.css"));
    }

    private void createYj() throws Exception {

        if (app.debug) {
            logger.info("Creating YJ started...");
        }

        String inputFilePath = app.inputFile;
        if (stripTask != null) {
            inputFilePath = stripTask.getResult().getPath();
        }

        // Only an epub success allows conversion; the epub output then replaces whichever path was
        // chosen above.
        if (epubTask.isEpubSucceeded()) {
            inputFilePath = epubTask.getResult().getPath();

            // Each option is copied from the app options here, and some are overridden for the
            // preview client below.
            boolean allowFullLayout = !app.allowFLConversion;
            boolean allowCNformat = !app.allowCNConversion;
            boolean isPhotoDef = false;
            boolean ion10compat = true;
            boolean enableMetrics = app.enableMetrics;
            boolean imageOptimization = app.enableImageOptimization;

            ClientType clientType = ClientType.getClientType(app.clientType);
            // Preview clients run without ion10compat, metrics or image optimisation.
            if (ClientType.PREVIEW.equals(clientType)) {
                ion10compat = false;
                enableMetrics = false;
                imageOptimization = false;
            }

            YjRequest yjRequest = new YjRequestBuilder().inputPath(inputFilePath).convTmpDir(app.convTmpDir)
                .libDir(app.libDir).enabled(true).enableMetrics(enableMetrics)
                .imageOptimization(imageOptimization).allowFullLayout(allowFullLayout)
                .publisherCover(app.publisherCover).publisherLanguage(app.publisherLanguage)
                .allowCNFormat(allowCNformat).photoDef(isPhotoDef).ion10Compat(ion10compat)
                .clientType(app.clientType).build();

            // These four flags are set after build rather than through the builder.
            yjRequest.setRunYjCoachConversion(app.runYjCoachConversion);
            yjRequest.setRunYjBackfillerConversion(app.runYjBackfillerConversion);
            yjRequest.setShouldStampSemantics(app.shouldStampSemantics);
            yjRequest.setUseChromium(app.useChromium);

            BaseProcess kfxProcess = new KfxProcess(yjRequest);

            int ret = kfxProcess.run(app.debug, logger);
            result = (ReportResult) kfxProcess.getResult();

            // cleanup runs here and again from the finally block in ProcessTask.run, because
            // completed is already true; it only resets the report, so running it twice has no
            // further effect.
            if (ret != 0) {
                stats.setStatus(ConversionStatus.FAILED);
                cleanup();
                if (app.debug) {
                    throw new Exception("Error in source to YJ conversion. See log for details : "
                            + result.getName());
                } else {
                    throw new Exception("Error in conversion.");
                }
            }

            stats.setStatus(ConversionStatus.SUCCESS);
            stats.setPath(getResult().getPath());

            // The client type is read back from the request, which was built from app.clientType.
            ClientType kfxClientType = ClientType.getClientType(yjRequest.getClientType());

            if (ClientType.PREVIEW.equals(kfxClientType)) {
                // canonical_YJ is created in the parent directory of the request's output path.
                String dirName = AppUtils.createDirectory(new File(yjRequest.getOutputPath()).getParent(), "canonical_YJ");
                File canonicalYJ = new File(dirName);

                // copy the original KFX part and the features json to the canonical directory
                FileUtils.copyDirectory(new File(yjRequest.getKfxPath()), canonicalYJ);
                FileUtils.copyFileToDirectory(new File(yjRequest.getFeatureInfoDir()
                        + File.separator + "featureInfo.json"), canonicalYJ);
                stats.setCanonicalPath(dirName);
            }

            if (app.debug) {
                logger.info("Source to YJ conversion successful.");
            }

        } else {
            logger.warning("Skipping Source to YJ conversion as Process Epub Step Failed.");
        }

    }

    /**
     * Resets the step's report to an empty JSON array; the failure branch in createYj explains why
     * this can run twice.
     */
    protected void cleanup() throws Exception {

        stats.setReport(new org.json.JSONArray());
    }

}
