package com.amazon.kfxconverter.requests;

import com.amazon.kfxconverter.config.ToolEnvironment;

import java.io.File;

/**
 * Input of the position map step: maps from the YJ book to the KF7 and KF8 parts of a MOBI.
 */
public class PosMapConfig extends ToolEnvironment {

    private final String convTmpDir;
    private final String yjPath;
    private final String mobiPath;

    public PosMapConfig(String installDir, String convTmpDir, String yjPath, String mobiPath) {
        super(installDir);
        this.convTmpDir = convTmpDir;
        this.yjPath = yjPath;
        this.mobiPath = mobiPath;
    }

    /**
     * The YJ book the maps start from.
     */
    public String getInputPath() {
        return yjPath;
    }

    /**
     * The MOBI both maps are made against.
     */
    public String getContentFormat() {
        return mobiPath;
    }

    public String getLogDir() {
        return convTmpDir;
    }

    /**
     * The tool's temp folder, which it empties first; the maps are written into it.
     */
    public String getOutputDir() {
        return convTmpDir + File.separator + "posmap";
    }

    public String getMobi8ContentPath() {
        // Both map files are named book and differ only by extension: pos8 for KF8 and pos7 for
        // KF7. The tool empties this folder first, so they can only be read after it has run.
        return getOutputDir() + File.separator + "book.pos8";
    }

    public String getMobi7ContentPath() {
        return getOutputDir() + File.separator + "book.pos7";
    }

    @Override
    public String getMainClass() {
        return "com.amazon.kcfpositionmapcreator.core.KCFPositionMapCreatorApp";
    }
}
