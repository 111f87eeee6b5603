package com.amazon.kfxconverter.requests;

import com.amazon.kfxconverter.config.ToolEnvironment;

import java.io.File;

/**
 * Input of the strip source step: the source embedded in a MOBI is extracted to the output folder,
 * which is made at once, so that it can be searched whether the tool wrote to it.
 */
public class StripRequest extends ToolEnvironment {

    private final String convTmpDir;
    private final String inputPath;

    public StripRequest(String installDir, String convTmpDir, String inputPath) {
        super(installDir);
        this.convTmpDir = convTmpDir;
        this.inputPath = inputPath;
        // The folder is made before the tool runs, so an empty folder afterwards shows nothing was
        // extracted. An existing folder is left as it is.
        new File(getOutputDir()).mkdirs();
    }

    public String getInputPath() {
        return inputPath;
    }

    public String getLogDir() {
        return convTmpDir;
    }

    public String getOutputDir() {
        return convTmpDir + File.separator + "strip";
    }
}
