package com.amazon.kfxconverter.command;

import config.loader.AppEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * Encapsulates the DRM Strip tool.
 */
public class StripSourceCommand extends CommandBase {

    private static final String STRIPTOOL_PATH = 
            File.separator + "bin" + File.separator + "striptool";

    public StripSourceCommand()
    {
        // The arguments are loaded under the key "StripSourceCommand"; STRIPTOOL_PATH is not used
        // here.
        this.args = AppEnvironment.getVector("StripSourceCommand");
        this.options = new ArrayList<String>();
        this.enabled = false;

    }

    /**
     * Adds the option to the command.
     * 
     * @param option
     *            The option.
     */
    public void addArg(String option) {
        this.options.add(option);
    }

    /**
     * Add the output directory for stripSource
     * 
     * @param outputDir
     *            The output directory path
     */
    public void addOutDir(String outputDir) {
        // The flag and value form a single "-outdir=" token.
        this.options.add("-outdir=" + outputDir);
    }
}
