package com.amazon.adapter.epub2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Container class which contains the Process output & Process exit code.
 * 
 * 
 */
public class ProcessResult {
    /** Process output data as string */
    String output;
    /** Process exit code */
    int exitCode;
    /** Buffer size to be used to read characters from Process output */
    int bufferSize = 4096;

    /**
     * Constructor
     * 
     * @param output
     *            {@link String} Process output
     * @param exitCode
     *            {@link Integer} Exit code
     */
    public ProcessResult(String output, int exitCode) {
        this.output = output;
        this.exitCode = exitCode;
    }

    public ProcessResult() {
        this.output = "";
        this.exitCode = 0;

    }

    /**
     * Method reads the process output & stores it in String Buffer
     * 
     * @param process
     *            {@link Process} Running process
     * @throws IOException
     *             {@link IOException}
     */
    public void readOutput(Process process) throws IOException {
        // Reads the combined output until end of stream or until the thread is interrupted.
        BufferedInputStream stream = new BufferedInputStream(process.getInputStream());
        byte[] buffer = new byte[bufferSize];
        final int EOF = -1;
        int charactersRead = EOF;
        Charset charSet = Charset.forName("UTF-8");
        ByteArrayOutputStream builder = new ByteArrayOutputStream();

        while ((charactersRead = stream.read(buffer)) != EOF && !Thread.currentThread().isInterrupted()) {
            // Bytes are collected and decoded once at the end, so multibyte UTF-8 characters
            // split across two reads stay intact.
            builder.write(buffer, 0, charactersRead);
        }
        output = new String(builder.toByteArray(), charSet);
        stream.close();
    }

    /**
     * Method returns process output as String
     * 
     * @return {@link String} Output
     */
    public String getOutput() {
        return this.output;
    }

    /**
     * Method returns exit code
     * 
     * @return {@link Integer} Exit code
     */
    public int getExitCode() {
        return this.exitCode;
    }

    /**
     * Method sets exit code
     * 
     * @param exitCode
     *            {@link Integer} exit code
     */
    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }
}
