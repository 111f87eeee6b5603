/*
 * Runs external tools and probes MP4 resources for their video size. runCommand starts a process
 * with the caller's environment plus a marker file path and merges its error output into standard
 * output. It either discards that output or captures it, depending on verbosity and log level.
 * waitForExit then waits for the process to exit or for the marker file to disappear, and
 * closeStreams releases the process streams. applyResourceDimensions runs ffprobe through the
 * epub2 ProcessRunner and stores the width and height it prints.
 */
package com.amazon.adapter.html.style;

import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.epub2.ProcessResult;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.content.resource.Resource;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;

/**
 *         <p>
 *         Class ProcessRunner handles calling external tools.
 *         </p>
 */
public class ProcessRunner {

    /**
     * Chosen once from the OS name: NUL on Windows and /dev/null elsewhere. Output redirected here
     * is thrown away.
     */
    private static File NULL_DEVICE = new File(System.getProperty("os.name")
            .startsWith("Windows") ? "NUL" : "/dev/null");

    /**
     * Environment variable that tells the child process where its marker file is.
     */
    private static final String MARKER_FILE_ENV = "PHANTOMJS_EXIT_MARKER_FILE";

    private static final Logger2 LOG = MessageLoaderFactory.getInstance();

    private static boolean verbose = false;

    /** Number of milliseconds to wait between checks for process exit. */
    private static final int POLL_INTERVAL_MS = 10;

    private static ProcessResult runCommand(final List<String> input, final Map<String, String> envMap,
            final String markerDirectory) throws Exception {

        Validate.notNull(input, "Input Command cannot be null");
        Validate.notNull(envMap, "Input Environmental variables map cannot be null");
        // An empty string comes back when no directory is given or the file cannot be created, and
        // that makes waitForExit fall back to waitFor.
        final String markerFilePath = createMarkerFile(markerDirectory);
        Process cmd = null;
        ProcessBuilder pb = null;
        try {
            pb = new ProcessBuilder(input);

            // Caller entries are applied first, so LC_CTYPE and the marker variable below override
            // any caller value with the same name.
            for (final Map.Entry<String, String> e : envMap.entrySet()) {
                pb.environment().put(e.getKey(), e.getValue());
            }

            pb.environment().put("LC_CTYPE", "en_US.UTF-8");
            pb.environment().put(MARKER_FILE_ENV, markerFilePath);

            pb.redirectErrorStream(true);

            boolean discardOutput = false;
            // Output is discarded unless verbose is set or the configured log level's number is
            // below WARNING's.
            if (!verbose && LOG.getConfiguration().getLogLevel().getLevel() >= LogLevel.WARNING.getLevel()) {
                discardOutput = true;
            }

            if (discardOutput) {
                pb.redirectOutput(NULL_DEVICE);
            }

            cmd = pb.start();

            final ProcessResult result = new ProcessResult();

            if (!discardOutput) {
                result.readOutput(cmd);
            }

            if (Thread.currentThread().isInterrupted()) {
                cmd.destroy();
            }

            result.setExitCode(waitForExit(cmd, markerFilePath));

            return result;
        } catch (final Exception e) {
            // The exception is printed and rethrown unchanged; the finally block still closes the
            // streams if the process was started.
            e.printStackTrace();
            throw e;
        } finally {
            if (null != cmd) {
                // close streams
                closeStreams(cmd);
            }
        }

    }

    /**
     * Each stream is closed in its own try, so a failure on one does not leave the others open.
     */
    private static void closeStreams(final Process cmd) {
        try {
            cmd.getErrorStream().close();
        } catch (final IOException e1) {
            e1.printStackTrace();
        }
        try {
            cmd.getOutputStream().close();
        } catch (final IOException e2) {
            e2.printStackTrace();
        }
        try {
            cmd.getInputStream().close();
        } catch (final IOException e3) {
            e3.printStackTrace();
        }
    }

    private static int waitForExit(final Process p, final String markerFilePath) throws InterruptedException {

        // With a marker file, polling every POLL_INTERVAL_MS stops as soon as the process exits or
        // the file is gone. If the file vanishes first, the method returns 0 while the process may
        // still be running. If the process has exited, any leftover marker is deleted and the real
        // exit code is returned.
        if ((markerFilePath != null) && !markerFilePath.trim().isEmpty()) {

            // Poll for the marker file to be deleted by the process instead of
            // waiting for the process itself.
            //
            final File f = new File(markerFilePath);
            while (p.isAlive() && f.exists()) {
                Thread.sleep(POLL_INTERVAL_MS);
            }

            // If the process has exited, clean up the marker file and report
            // the real exit code.
            //
            if (!p.isAlive()) {
                if (f.exists()) {
                    f.delete();
                }
                return p.exitValue();
            }
            return 0;
        }
        else {
            // Without a marker, an interrupt while waiting destroys the process before its exit
            // value is read.
            try {
                p.waitFor();
            } catch (final InterruptedException ex) {
                // Just destroy process.
                //
                p.destroy();
            }
            return p.exitValue();
        }

    }

    /**
     * If there is no marker directory, we're not using this optimization for process termination
     * optimization.
     */
    private static String createMarkerFile(final String tempDir) {

        if ((tempDir != null) && !tempDir.trim().isEmpty()) {
            // A random UUID name keeps concurrent runs in one directory apart. If createNewFile
            // returns false, the method also falls through to the empty string.
            final String markerFilePath = FilenameUtils.concat(tempDir,
                    "marker-" + UUID.randomUUID().toString());
            final File markerFile = new File(markerFilePath);
            try {
                if (markerFile.createNewFile()) {
                    return markerFilePath;
                }
            } catch (final IOException ioe) {
                // The IO failure is only logged; the caller then gets the empty string.
                LOG.log(MessageCode.YJRCCOMMONUTILS_STACKTRACE,
                        "Unable to create marker file. Not failing since this file is intended only for minor perf optimization");
            }
        }
        return "";

    }

    /**
     * Probes an MP4 resource for its video width and height and stores them as resource properties.
     *
     * @param resource the resource to probe
     * @param factory creates the property values
     * @param settings decides whether probing is enabled
     */
    public static void applyResourceDimensions(final Resource resource, final ValueFactory factory,
            final ReflowSettings settings) {
        if (!settings.isVideoProbingEnabled()) {
            return;
        }
        if (!resource.getFormat().equals(ResourceFormat.MP4)) {
            return;
        }

        // Splitting on single spaces gives one argument per token, and the resource path is
        // appended as its own argument so spaces in it survive. With csv=s=x:p=0, ffprobe prints
        // the size as, for example, "1920x1080", which is parsed below to width 1920 and height
        // 1080.
        final String cmdParams = "/usr/local/bin/ffprobe -v error"
                + " -select_streams v:0 -show_entries stream=width,height -of csv=s=x:p=0";
        final List<String> cmd = new ArrayList<String>(Arrays.asList(cmdParams.split(" ")));
        cmd.add(resource.getAbsolutePath());

        try {
            final ProcessResult result = com.amazon.adapter.epub2.ProcessRunner.runProcess(cmd);
            final String[] vdSplit = result.getOutput().trim().split("x");
            final int width = Integer.parseInt(vdSplit[0]);
            final int height = Integer.parseInt(vdSplit[1]);
            final PropertyValue2 resourceWidth = factory.createLongValue(width);
            final PropertyValue2 resourceHeight = factory.createLongValue(height);
            resource.getProperties().put(PropertyKey.RESOURCE_WIDTH, resourceWidth);
            resource.getProperties().put(PropertyKey.RESOURCE_HEIGHT, resourceHeight);
        } catch (final Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

}
