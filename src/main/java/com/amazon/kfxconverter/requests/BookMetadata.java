/*
 * Carries what the MOBI builder log translator needs: the installation directory, the log folder
 * and the builder's log. It also names the Java main class that runs the translator.
 */
package com.amazon.kfxconverter.requests;

import com.amazon.kfxconverter.config.ToolEnvironment;

/**
 * Input of the step that translates the MOBI builder's log into publisher messages.
 */
public class BookMetadata extends ToolEnvironment {

    private final String logDir;
    private final String kindlegenLogPath;

    public BookMetadata(String installDir, String logDir, String kindlegenLogPath) {
        super(installDir);
        this.logDir = logDir;
        this.kindlegenLogPath = kindlegenLogPath;
    }

    /**
     * The builder's log itself is the translator's input.
     */
    public String getInputPath() {
        return kindlegenLogPath;
    }

    public String getLogDir() {
        return logDir;
    }

    @Override
    public String getMainClass() {
        return "com.amazon.kfxconverter.process.KindlegenMessageTranslator";
    }
}
