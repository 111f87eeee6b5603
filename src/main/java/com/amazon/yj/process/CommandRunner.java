/*
 * Runs one external command with extra environment variables, waits for it to end, and keeps its
 * combined stdout and stderr text, its exit code and a log of the steps taken. Results are read
 * afterwards through the getters. The output and log builders are only appended to, so repeated
 * runs on one instance accumulate text while the exit code is overwritten. Interrupting the
 * calling thread stops the reading and destroys the child process.
 */
package com.amazon.yj.process;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class CommandRunner {

    /**
     * Stays -1 until a run reaches the exitValue call.
     */
    private int exitCode = -1;
    private final StringBuilder log = new StringBuilder();
    private final StringBuilder output = new StringBuilder();

    public void run(String cmdToRun, Map<String, String> env, String... arguments) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(cmdToRun);
        cmd.addAll(Arrays.asList(arguments));
        BufferedInputStream is = null;
        Process process = null;
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd);
            // The builder's environment starts as a copy of this process's environment, so entries
            // in env add to or override inherited ones.
            pb.environment().putAll(env);
            // Merging stderr into stdout leaves only one pipe to drain, so the child cannot stall
            // on a full stderr buffer.
            pb.redirectErrorStream(true);
            log.append("Executing cmd : " + cmd + "\n");
            process = pb.start();
            is = new BufferedInputStream(process.getInputStream());
            byte[] buffer = new byte[4096];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int readCount = -1;
            // isInterrupted does not clear the flag, so the check after the loop still sees an
            // interrupt that ended the reading.
            while ((readCount = is.read(buffer)) != -1 && !Thread.currentThread().isInterrupted()) {
                // Bytes are collected and decoded once after the loop, so a multi-byte UTF-8
                // character split across two reads stays intact.
                bytes.write(buffer, 0, readCount);
            }
            output.append(bytes.toString("UTF-8"));
            if (Thread.currentThread().isInterrupted()) {
                log.append("Interrupted thread. Destroying process\n");
                process.destroy();
            }
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                log.append("Caught an interrupted exception; message: " + e.getMessage() + "\n");
                process.destroy();
            }
            exitCode = process.exitValue();
        } catch (Exception e) {
            log.append(e.getClass().getName() + " exception occurred when trying to run the following command:  command="
                    + cmd + "\n");
            throw e;
        } finally {
            if (process != null) {
                IOUtils.closeQuietly(process.getErrorStream());
                IOUtils.closeQuietly(process.getOutputStream());
                IOUtils.closeQuietly(process.getInputStream());
            }
            IOUtils.closeQuietly(is);
        }
    }

    public int getExitCode() {
        return exitCode;
    }    

    public String getOutput() {
        return output.toString();
    }

    public String getLog() {
        return log.toString();
    }
}
