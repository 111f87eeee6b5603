/*
 * Bundles the MOBI builder's settings, taken as given from the caller, with two folders derived
 * from convTmpDir. It keeps ToolEnvironment's null main class, so it is not run as a Java tool.
 */
package com.amazon.kfxconverter.requests;

import com.amazon.kfxconverter.config.ToolEnvironment;

import java.io.File;

/**
 * Input of the master MOBI step, run by the native MOBI builder.
 */
public class MobiRequest extends ToolEnvironment {

    private final String convTmpDir;
    private final String inputPath;
    private final String outputFileName;
    private final String flag;
    private final String locale;
    private final String creator;
    private final boolean verbose;

    public MobiRequest(String installDir, String convTmpDir, String inputPath, String outputFileName,
            String flag, String locale, String creator, boolean verbose) {
        super(installDir);
        this.convTmpDir = convTmpDir;
        this.inputPath = inputPath;
        this.outputFileName = outputFileName;
        this.flag = flag;
        this.locale = locale;
        this.creator = creator;
        this.verbose = verbose;
    }

    public String getInputPath() {
        return inputPath;
    }

    public String getOutputFileName() {
        return outputFileName;
    }

    /**
     * The builder's flag without its dash, e.g. the compression type.
     */
    public String getFlag() {
        return flag;
    }

    public String getLocale() {
        return locale;
    }

    public String getCreator() {
        return creator;
    }

    public boolean isVerbose() {
        return verbose;
    }

    /**
     * The builder works in convTmpDir itself, while its output goes to the mobi folder under it:
     * with convTmpDir "/work/conv_tmp" and a "/" separator, the output folder is
     * "/work/conv_tmp/mobi". Nothing here creates that folder.
     */
    public String getWorkingDir() {
        return convTmpDir;
    }

    public String getOutputDir() {
        return convTmpDir + File.separator + "mobi";
    }
}
