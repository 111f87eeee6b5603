package com.amazon.kfxconverter.requests;

import com.amazon.kfxconverter.config.ToolEnvironment;

import java.io.File;

/**
 * Input of the EPUB processing step: the source is cleaned into the given output format. The
 * target folder is made at once, so that it can be searched whether the processor wrote to it.
 */
public class EpubRequest extends ToolEnvironment {

    private final String inputPath;
    private final String convTmpDir;
    private final String outputFormat;

    public EpubRequest(String inputPath, String convTmpDir, String outputFormat, String installDir) {
        super(installDir);
        this.inputPath = inputPath;
        this.convTmpDir = convTmpDir;
        this.outputFormat = outputFormat;
        // The folder is made here, before the processor runs, so an empty folder afterwards shows
        // it wrote nothing. An existing folder is left as it is.
        new File(getTargetDir()).mkdirs();
    }

    public String getInputPath() {
        return inputPath;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public String getOutputDir() {
        return convTmpDir;
    }

    public String getTargetDir() {
        // The target and working folders sit side by side under the conversion temp folder, e.g.
        // tmp/epub and tmp/epub_temp.
        return convTmpDir + File.separator + "epub";
    }

    public String getWorkingDir() {
        return convTmpDir + File.separator + "epub_temp";
    }

    @Override
    public String getMainClass() {
        return "com.amazon.html.cleaner.app.EpubProcessorApp";
    }
}
