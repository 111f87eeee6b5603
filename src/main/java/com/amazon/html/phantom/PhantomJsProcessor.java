/*
 * Runs an external HTML preprocessor on the conversion's input files and loads the metrics it
 * writes. process copies each input to a .html twin, writes the settings as JSON to a temporary
 * input file, and builds either a Chromium command through PreprocessArgs or a PhantomJS command
 * from the stored paths. runProcess starts the command with a marker file whose path it passes in
 * an environment variable, and waitForExit returns once the process exits or the marker file
 * disappears. The environment map records each copy against its source file; deleteCopies uses it
 * to remove the copies, and AnalyzerResult is given it too. Timings from the metrics are added to
 * the shared TimingTracker.
 */
package com.amazon.html.phantom;

import com.amazon.adapter.epub2.ProcessResult;
import com.amazon.adapter.epub2.TimingTracker;
import com.amazon.html.analysis.AnalyzerResult;
import com.amazon.html.analysis.ConversionSettings;
import com.amazon.html.preprocess.PhantomJsPaths;
import com.amazon.html.preprocess.PreprocessArgs;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.logging.MessageLogger;
import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;

public class PhantomJsProcessor {

    private final String phantomJsPath;
    private final String inlineJsPath;
    /**
     * Despite its name this holds copy paths as keys and source input paths as values, filled by
     * copyInputs, not process environment variables.
     */
    private final Map<String, String> environment;

    /**
     * Chosen from os.name so discarded preprocessor output goes to the platform's null device.
     */
    private static File NULL_DEVICE = new File(System.getProperty("os.name").startsWith("Windows") ? "NUL" : "/dev/null");

    /**
     * Name of the environment variable through which the child process learns the marker file
     * path.
     */
    private static final String EXIT_MARKER_FILE_VAR = "PHANTOMJS_EXIT_MARKER_FILE";
    private static final MessageLogger LOG = MessageLoaderFactory.getInstance();
    private static boolean verboseLogging = false;
    /**
     * Sleep between marker file checks in waitForExit, in milliseconds.
     */
    private static final int POLL_INTERVAL_MS = 10;

    /**
     * Paths come from PhantomJsPaths at construction, so configuration must be available before a
     * processor is created.
     */
    public PhantomJsProcessor() {
        this.phantomJsPath = PhantomJsPaths.getPhantomJsPath();
        this.inlineJsPath = PhantomJsPaths.getMainScriptPath();
        this.environment = new HashMap<String, String>();
    }

    /**
     * Package-private constructor that takes both paths directly instead of reading configuration.
     */
    PhantomJsProcessor(String phantomJs, String inlineJs) {
        this.phantomJsPath = phantomJs;
        this.inlineJsPath = inlineJs;
        this.environment = new HashMap<String, String>();
    }

    /**
     * Returns the exit code, plus the captured output when output is not discarded; any failure is
     * printed and rethrown, and the process streams are closed in every case.
     */
    private static ProcessResult runProcess(List<String> cmd, Map<String, String> env, String preprocessorWorkingDir) throws Exception {
        Validate.notNull(cmd, "Input Command cannot be null");
        Validate.notNull(env, "Input Environmental variables map cannot be null");
        String markerFilePath = createMarkerFile(preprocessorWorkingDir);

        Process p = null;
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd);
            for (Map.Entry<String, String> envVar : env.entrySet()) {
                pb.environment().put(envVar.getKey(), envVar.getValue());
            }
            // These are set after the caller's entries, so they override any caller value for the
            // same names.
            pb.environment().put("LC_CTYPE", "en_US.UTF-8");
            pb.environment().put(EXIT_MARKER_FILE_VAR, markerFilePath);
            // Merging stderr into stdout gives a single stream to read or discard, so error text
            // appears in the captured output.
            pb.redirectErrorStream(true);

            // Output is discarded only when verbose logging is off and the configured log level is
            // at or above WARNING's level; otherwise it is read so process can log it.
            boolean redirectOutput =
                    (!verboseLogging &&
                            LOG.getConfig().getLogLevel().getLevel() >=
                                    LogLevel.WARNING.getLevel());
            if (redirectOutput) {
                pb.redirectOutput(NULL_DEVICE);
            }

            p = pb.start();
            ProcessResult result = new ProcessResult();

            // Read the process output into the result.
            if (!redirectOutput) {
                result.readOutput(p);
            }

            // An interrupt on the calling thread kills the child, but waitForExit is still called
            // to collect its exit code.
            if (Thread.currentThread().isInterrupted()) {
                p.destroy();
            }

            int rc = waitForExit(p, markerFilePath);
            result.setExitCode(rc);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (p != null) {
                closeStreams(p);
            }
        }
    }

    /**
     * Each stream is closed in its own try, so a failure closing one does not stop the others from
     * closing.
     */
    private static void closeStreams(Process p) {
        try {
            p.getErrorStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            p.getOutputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            p.getInputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p> Waits for the process to exit. Without a marker file it simply waits for the process. With a marker file it
     * polls until the process has exited or the marker file has been removed. If the process exited first, a
     * remaining marker file is deleted and the exit code of the process is returned; otherwise 0 is returned. </p>
     *
     * @param p          Process object to check for termination
     * @param markerPath Location of the marker file.
     * @return rc Exit code of the process, or 0 if the marker file was removed while the process was still running
     * @throws InterruptedException if the polling for the marker file was interrupted
     */
    private static int waitForExit(Process p, String markerPath) throws InterruptedException {
        // An empty path means createMarkerFile made no marker, so the method blocks on the process
        // instead of polling.
        if (markerPath == null || markerPath.trim().isEmpty()) {
            try {
                p.waitFor();
            } catch (InterruptedException e) {
                p.destroy();
            }
            return p.exitValue();
        }

        File markerFile = new File(markerPath);
        // Ends when the process exits or the marker file is removed; with a 10 ms sleep, a marker
        // removed while the child runs is noticed within about one poll interval.
        while (p.isAlive() && markerFile.exists()) {
            Thread.sleep(POLL_INTERVAL_MS);
        }
        // Deleting a leftover marker here keeps marker files from building up in the working
        // directory.
        if (!p.isAlive()) {
            if (markerFile.exists()) {
                markerFile.delete();
            }

            return p.exitValue();
        }

        // Reached only when the marker disappeared while the process was alive; the process is
        // then neither waited on nor destroyed.
        return 0;
    }

    /**
     * <p> Creates the marker file whose location is passed to the preprocessor through an environment variable. </p>
     *
     * @return File path, or an empty string if no marker file was created
     */
    private static String createMarkerFile(String preprocessorWorkingDir)  {
        // No working directory means no marker; the empty string tells waitForExit to wait on the
        // process instead.
        if (preprocessorWorkingDir == null || preprocessorWorkingDir.trim().isEmpty()) {
            return "";
        }
        // A random UUID in the name keeps concurrent runs in the same directory from sharing a
        // marker.
        String markerPath = FilenameUtils.concat(preprocessorWorkingDir, "marker-" + UUID.randomUUID().toString());
        File markerFile = new File(markerPath);
        try {
            // createNewFile returns false if the file already exists, and that case also falls
            // back to no marker.
            if (!markerFile.createNewFile()) {
                return "";
            }
            return markerPath;
        } catch (IOException e) {
            String msg = "Unable to create marker file. Not failing since this file is intended only for minor perf optimization";
            LOG.warn(MessageCode.YJRCCOMMONUTILS_STACKTRACE, msg);
            return "";
        }
    }

    /**
     * Each input gets a copy ending in .html, for example "/tmp/a.xhtml" becomes
     * "/tmp/a.xhtml.html"; the settings then point at the copies, and the map remembers which
     * source each copy came from.
     */
    private void copyInputs(ConversionSettings settings) throws Exception {
        List<String> inputs = settings.getInputHtmlFiles();
        List<String> newInputs = new ArrayList<String>();
        for (String file : inputs) {
            String newFile = file + ".html";
            FileUtils.copyFile(new File(file), new File(newFile));
            newInputs.add(newFile);
            environment.put(newFile, file);
        }

        settings.setInputHtmlFiles(newInputs);
    }

    /**
     * Housekeeping method to delete any working copies of input html files
     */
    private void deleteCopies() {
        if (environment == null || environment.isEmpty()) {
            return;
        }

        // Entries whose key equals its value are skipped, so a source input is never deleted
        // through this map.
        for (Map.Entry<String, String> entry : environment.entrySet()) {
            if (!entry.getKey().equals(entry.getValue())) {
                FileUtils.deleteQuietly(new File(entry.getKey()));
            }
        }
    }

    /**
     * Returns null on any failure inside the try, after printing the stack trace; a failure while
     * copying inputs happens before the try and is thrown to the caller instead.
     */
    public AnalyzerResult process(ConversionSettings settings) throws Exception {
        // copy inputs to .html
        copyInputs(settings);

        // build command
        List<String> cmd = new ArrayList<String>();
        File inputFile = null;
        File metricsFile = null;
        File outputFile = null;
        try {
            // Temporary files are created in the working directory and deleted in the finally
            // block whether or not the run succeeds.
            inputFile = File.createTempFile("input", ".json", new File(settings.getWorkingDir()));
            metricsFile = File.createTempFile("metrics", ".json", new File(settings.getWorkingDir()));
            // The metrics path is stored in the settings before they are serialized, so the
            // preprocessor learns where to write its metrics.
            settings.setMetricsFilePath(metricsFile.getAbsolutePath());
            AnalyzerResult result = new AnalyzerResult(environment);

            // choose between the Chromium and the PhantomJS preprocessor
            Map<String, String> env;
            // The line-break setting picks the preprocessor: Chromium through PreprocessArgs when
            // allowed, otherwise PhantomJS with the configured executable and script.
            if (settings.isAllowLineBreak()) {
                LOG.info(MessageCode.YJ_ADAPTER_INFO_PREPROCESSOR_LOG, "Requested preprocessor: Chromium");
                result.setHasFeatures(true);

                PreprocessArgs p = new PreprocessArgs();
                settings.setPreprocessScriptFolderPath(p.getPreprocessScriptsPath());
                // Fallback fonts are only set for the Chromium run and only when overflow is
                // allowed.
                if (settings.isAllowOverflow()) {
                    settings.setFallbackFontsPath(p.getDecryptedFontsPath());
                }

                outputFile = File.createTempFile("output", ".json", new File(settings.getWorkingDir()));
                // This replaces the empty command list with the one built by PreprocessArgs, which
                // also receives the output file.
                cmd = p.buildCommand(inputFile, outputFile, settings.getWorkingDir());
                env = p.getEnvDefaults();
            } else {
                LOG.info(MessageCode.YJ_ADAPTER_INFO_PREPROCESSOR_LOG, "Requested preprocessor: PhantomJS");
                result.setHasFeatures(false);
                cmd.add(phantomJsPath);
                cmd.add(inlineJsPath);
                cmd.add(inputFile.getAbsolutePath());
                // The PhantomJS run adds no variables of its own; runProcess still sets LC_CTYPE
                // and the marker path.
                env = Collections.emptyMap();
            }

            // write out new input.json
            PrintStream out = new PrintStream(inputFile, "UTF-8");
            out.print(settings.toJson());
            out.close();

            // capture preprocessor startup time
            long t1 = System.currentTimeMillis();

            // run the preprocessor
            ProcessResult ret = runProcess(cmd, env, settings.getWorkingDir());

            // capture preprocessor end time
            long t2 = System.currentTimeMillis();
            LOG.info(MessageCode.YJ_ADAPTER_INFO_PREPROCESSOR_LOG, ret.getOutput());

            // delete all input working copies (.html files)
            deleteCopies();

            // load results (metricsdata)
            result.load(metricsFile, settings.getRenditionSettings());
            result.setProcessResult(ret);

            TimingTracker tracker = TimingTracker.getInstance();
            // Each timing is recorded only when the timestamps it needs are positive. Example:
            // t1=1000, start=1300, end=2100, t2=2150 gives startup 300, layer 800 and exit 50 ms.
            if (result.getPreprocessorStartTime() > 0) {
                tracker.accumulate(result.getPreprocessorStartTime() - t1, getClass(), "phantomJsStartupTime");
            }
            if (result.getPreprocessorStartTime() > 0 && result.getPreprocessorEndTime() > 0) {
                tracker.accumulate(result.getPreprocessorEndTime() - result.getPreprocessorStartTime(), getClass(), "phantomJsLayerTime");
            }
            if (result.getPreprocessorEndTime() > 0) {
                tracker.accumulate(t2 - result.getPreprocessorEndTime(), getClass(), "phantomJsExitTime");
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // cleanup temporary files
            if (inputFile != null && inputFile.exists()) {
                inputFile.delete();
            }

            if (metricsFile != null && metricsFile.exists()) {
                metricsFile.delete();
            }

            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
        }
    }

    /**
     * Builds settings with one input file and runs the default processor; the returned result is
     * not used.
     */
    public static void runSample(String[] args) throws Exception {
        PhantomJsProcessor p = new PhantomJsProcessor();
        ConversionSettings settings = new ConversionSettings();
        settings.addHtmlFile("/tmp/test.xhtml", "/tmp/out.htm");
        p.process(settings);
    }
}
