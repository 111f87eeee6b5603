package com.amazon.kfxconverter.requests;

import com.amazon.kfxconverter.config.ToolEnvironment;
import com.amazon.kfxconverter.metrics.ConversionStep;

import java.util.Map;

/**
 * Input of the metrics collector: the message files of the steps and the report they go into.
 */
public class ConversionContext extends ToolEnvironment {

    private final String logDir;
    private final String outputPath;
    private final Map<ConversionStep, String> messageIonFilePaths;
    private final boolean stampETMetrics;

    public ConversionContext(String installDir, String logDir, String outputPath,
            Map<ConversionStep, String> messageIonFilePaths, boolean stampETMetrics) {
        super(installDir);
        this.logDir = logDir;
        this.outputPath = outputPath;
        // The map is stored as passed, so later changes to it show through getMessageIonFilePaths.
        this.messageIonFilePaths = messageIonFilePaths;
        // ConversionRunner passes the report's overall success here.
        this.stampETMetrics = stampETMetrics;
    }

    public String getLogDir() {
        return logDir;
    }

    /**
     * The conversion report the collector merges the errors into.
     */
    public String getOutputPath() {
        return outputPath;
    }

    public Map<ConversionStep, String> getMessageIonFilePaths() {
        return messageIonFilePaths;
    }

    public boolean getStampETMetrics() {
        return stampETMetrics;
    }

    @Override
    public String getMainClass() {
        return "com.amazon.kfxconverter.app.MessageIONMetricCollector";
    }
}
