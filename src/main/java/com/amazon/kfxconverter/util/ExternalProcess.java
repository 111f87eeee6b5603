package com.amazon.kfxconverter.util;

import com.amazon.kfxconverter.command.CommandBase;
import com.amazon.kfxconverter.types.OsType;
import com.amazon.yj.i.args.EncodedArgsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

/*
    Runs an external command and stores its output in a file.
 */
public class ExternalProcess {
    private final CommandBase config;
    private Map<String, String> environment;
    private String outputFile;
    private Process process;
    /**
     * This queue is shared across the JVM, so pids of children still running can be found from
     * elsewhere, for example for cleanup.
     */
    public static final Queue<Integer> RUNNING_PIDS = new ConcurrentLinkedQueue<>();

    public ExternalProcess(CommandBase config, Map<String, String> environment, String outputFile) {
        this.config = config;
        this.environment = environment;
        this.outputFile = outputFile;
    }

    public Process getProcess() {
        return process;
    }

    /*
    Runs the command and waits for it to finish.
    On Windows, when the command is enabled for it, the options
    are passed base64 encoded.
    Returns the exit value, or -1 if the waiting thread was interrupted.
     */
    public int run(Logger log) throws Exception {
        int exitValue = 0;
        List<String> cmdArgs = new ArrayList<>();
        String os = System.getProperty("os.name").toLowerCase();
        boolean isInterrupted = false;

        // Options are base64 encoded only on Windows and only when the command enables it. The
        // marker argument tells the child process to decode them.
        if (os.indexOf(OsType.WIN.getValue()) >= 0 && config.isEnabled()) {
            cmdArgs.addAll(config.getArgs());
            String[] encodedOptions = EncodedArgsUtil.encodeUnmarkedArgs(config.getOptions().toArray(new String[0]));
            cmdArgs.addAll(Arrays.asList(encodedOptions));
            cmdArgs.add("--is-base64-encoded");
        } else {
            cmdArgs.addAll(config.getArgs());
            cmdArgs.addAll(config.getOptions());
        }

        ProcessBuilder procBuilder = new ProcessBuilder(cmdArgs);

        if (environment != null) {
            procBuilder.environment().putAll(environment);
        }
        /*
        Output and error messages are written to a temporary file next to the output file;
        afterwards they are cleaned and copied to the output file.
        */
        File outputFile = new File(this.outputFile);
        // The temporary file gets a random name in the same directory as the output, so concurrent
        // runs do not clash.
        File outputFileTmp = new File(outputFile.getParent(), UUID.randomUUID().toString());

        // stderr is merged into stdout, so both go to the same file in the order they were
        // written.
        procBuilder.redirectErrorStream(true);
        procBuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(outputFileTmp));

        process = procBuilder.start();
        int pid = ProcessUtil.getPid(process);
        RUNNING_PIDS.add(pid);
        // An interrupt that arrived before start is honoured at once: the child tree is killed
        // right after launch.
        if (Thread.currentThread().isInterrupted()) {
            RUNNING_PIDS.remove(pid);
            ProcessUtil.killProcessTree(pid, true);
            process.destroy();
        }

        try {

            //Wait for process to finish
            process.waitFor();

        } catch (InterruptedException ie) {

            isInterrupted = true;
            RUNNING_PIDS.remove(pid);
            // On interrupt the children are killed through the OS command first, then the process
            // itself is destroyed, because pkill -P does not target the parent.
            ProcessUtil.killProcessTree(pid, true);
            process.destroy();
        }

        // Removing the pid again is harmless, since it may already have been removed above.
        RUNNING_PIDS.remove(pid);
        // Output is copied even after an interrupt, so the partial log is kept.
        copyCleanedOutput(outputFileTmp.getAbsolutePath());

        if (isInterrupted) {
            return -1;
        }


        exitValue = process.exitValue();

        return exitValue;
    }

    /*
        This method copies the process output to the output file without NUL characters
        and deletes the temporary file.
     */
    private void copyCleanedOutput(final String outputFileTmp) throws IOException {
        final File outputFile = new File(this.outputFile);
        final FileOutputStream outputStream = new FileOutputStream(outputFile);
        String line;
        final BufferedReader reader = new BufferedReader(new FileReader(outputFileTmp));
        final String newlineBytes = System.getProperty("line.separator");
        final byte[] newlineBytesArray = newlineBytes.getBytes();
        while ((line = reader.readLine()) != null) {
            // NUL characters are stripped, and each line ends with the platform line separator.
            // Both reading and writing use the default charset.
            outputStream.write(line.replace("\0", "").getBytes());
            outputStream.write(newlineBytesArray);
        }
        outputStream.close();
        reader.close();
        new File(outputFileTmp).delete();
    }
}
