package com.amazon.kfxconverter.requests;

import com.amazon.kfxconverter.config.ToolEnvironment;
import com.amazon.kfxconverter.results.ReportResult;

import java.io.File;

/**
 * Input of the image optimisation step, run by the image processor on the YJ book.
 */
public class ImageRequest extends ToolEnvironment {

    private final String convTmpDir;
    private final ReportResult yjResult;

    /**
     * The resolution is the one the image processor command always asks for.
     */
    public ImageRequest(String installDir, String convTmpDir, ReportResult yjResult, String resolution) {
        super(installDir);
        this.convTmpDir = convTmpDir;
        this.yjResult = yjResult;
    }

    public ReportResult getReportResult() {
        return yjResult;
    }

    public String getBookPath() {
        // The path is read from the YJ result on each call, so a null result fails here, not in
        // the constructor.
        return yjResult.getPath();
    }

    public String getLogDir() {
        return convTmpDir;
    }

    public String getOutputDir() {
        // The optimised output goes to imgopt, beneath the folder that also takes the logs.
        return convTmpDir + File.separator + "imgopt";
    }
}
