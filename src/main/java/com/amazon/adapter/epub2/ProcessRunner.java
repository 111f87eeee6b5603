package com.amazon.adapter.epub2;

import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;

/**
 * Module which can run any process passed to it the responsibility of
 *         reading its output & its exit code.
 * 
 */

public class ProcessRunner {
    /**
     * Output is discarded here when it is not being read, so the child cannot block on a full
     * pipe.
     */
    private static File NULL_FILE = new File(System.getProperty("os.name").startsWith("Windows") ? "NUL" : "/dev/null");
    private static final String EXIT_MARKER_ENV_KEY ="PHANTOMJS_EXIT_MARKER_FILE";
    private final static Logger2 logger = MessageLoaderFactory.getInstance();
    private static boolean verbose = false;

    /**
     * Method which runs the process with given command and arguments. Register the environment variables. Read the
     * process output. Returns process exit code.
     * 
     * @param command
     *            Command including exe, args
     * @param environmentVariables
     *            Environment variables required for the process start
     * @param tempDir
     *            Temp directory in which the process will create a file to mark process exit
     * @return {@link ProcessResult} Result of the process run
     * @throws Exception
     *             Throws exception during operation
     */
    public static ProcessResult runProcess(final List<String> command, final Map<String, String> environmentVariables, final String tempDir)
        throws Exception {
        Validate.notNull(command, "Input Command cannot be null");
        Validate.notNull(environmentVariables, "Input Environmental variables map cannot be null");
        // An empty string means no marker, and waitForExit then blocks until the process ends.
        String markerFilePath = createExitMarker(tempDir);
        Process process = null;
        try {
            final ProcessBuilder builder = new ProcessBuilder(command);
            for (Entry<String, String> e : environmentVariables.entrySet()) {
                builder.environment().put(e.getKey(), e.getValue());
            }
            // Added after the caller's variables, so it overrides any LC_CTYPE the caller passed.
            builder.environment().put("LC_CTYPE", "en_US.UTF-8");
            // The child learns the marker path from this variable; deleting the file tells
            // waitForExit to stop waiting.
            builder.environment().put(EXIT_MARKER_ENV_KEY, markerFilePath);
            // Merging stderr into stdout lets one reader drain both streams.
            builder.redirectErrorStream(true);
            boolean suppressOutput = true;
            // Output is kept when verbose is set or logging is finer than WARNING.
            if (verbose || logger.getConfiguration().getLogLevel().getLevel() < LogLevel.WARNING.getLevel()) {
                suppressOutput = false;
            }
            if (suppressOutput) {
                builder.redirectOutput(NULL_FILE);
            }

            process = builder.start();
            
            final ProcessResult result = new ProcessResult();
            if (!suppressOutput) {
                // This reads until end of stream, so it blocks until the child closes its output.
                result.readOutput(process);
            }

            // Kill the process if the current thread was interrupted
            if (Thread.currentThread().isInterrupted())
                process.destroy();

            // When the marker wait stops while the process is still running, 0 is reported as the
            // exit code.
            result.setExitCode(waitForExit(process, markerFilePath));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Streams are closed on every path so the child's pipe handles are released.
            if (process != null)
               closeStreams(process);
        }

    }

    /**
     * Method which runs the process with given command and arguments. Register the environment variables. Read the
     * process output. Returns process exit code.
     * 
     * @param command
     *            Command including exe, args
     * @param environmentVariables
     *            Environment variables required for the process start
     * @return {@link ProcessResult} Result of the process run
     * @throws Exception
     *             Throws exception during operation
     */
    public static ProcessResult runProcess(final List<String> command, final Map<String, String> environmentVariables)
            throws Exception {
        return runProcess(command, environmentVariables, "");

    }

    public static ProcessResult runProcess(final List<String> command, final String tempDir)
        throws Exception {
            // Collections.EMPTY_MAP is immutable; it is only iterated here, never changed.
            return runProcess(command, Collections.EMPTY_MAP, tempDir);

        }

    public static ProcessResult runProcess(final List<String> command)
        throws Exception {
            return runProcess(command, Collections.EMPTY_MAP, "");
        }

    public static ProcessResult runProcess(final List<String> command, boolean logMode)
        throws Exception {
            // This sets a static flag that stays in effect for every later call, not just this
            // one.
            ProcessRunner.verbose = logMode;
            return runProcess(command);
        }


    private static void closeStreams(Process process) {
        try {
            process.getErrorStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            process.getOutputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            process.getInputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits for the process to exit if there is a marker file or exits
     * @param process
     * 
     * @param markerFile Marker file path, may be null if no marker file was set up
     * @return Exit value of the process, 0 if it is still alive
     * @throws InterruptedException
     */
    private static int waitForExit(final Process process, final String markerFile) throws InterruptedException {
        // Without a marker, an interrupt kills the process; exitValue then throws if it has not
        // yet ended.
        if (markerFile == null || markerFile.trim().isEmpty()) {
        	// Process did not create marker file.
        	try {
            process.waitFor();
        	}catch (InterruptedException e) {
                process.destroy();
            }
        	return process.exitValue();
        }
        // Wait until the process exits or the marker file is gone
        final File f = new File(markerFile);
        // Polls every 10 ms until the process exits or it deletes the marker.
        while (process.isAlive() && f.exists()) {
            Thread.sleep(10);
        }

        // Return the exit code if the process has exited, otherwise zero
        if (!process.isAlive()) {
            if (f.exists()) {
                // The marker is removed when the process ended without deleting it.
                f.delete();
            }
            return process.exitValue();
        } 
            return 0;
    }

    /**
     * Method creates the exit marker
     */
    private static String createExitMarker(String tempDir) {
        // A null or blank directory means no marker is used.
        if (tempDir == null || tempDir.trim().isEmpty()) {
            return "";
        }
        // Create the marker file with a random name
        String markerFileName = FilenameUtils.concat(tempDir, "marker-" + UUID.randomUUID().toString());
        final File f = new File(markerFileName);

        try {
            // An empty return turns off marker waiting instead of failing the run.
            return (f.createNewFile() ? markerFileName : "");
        } catch (IOException e) {
            // Failure to create the marker file is not fatal
            logger.debug(MessageCode.YJRCCOMMONUTILS_STACKTRACE,
                    "Unable to create marker file. Not failing since this file is intended only for minor perf optimization");
            return "";
        }
    }
}
