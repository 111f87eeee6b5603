package com.amazon.kfxconverter.command;

import config.loader.AppEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * Encapsulates the KindleGen tool.
 */
public class KindlegenCommand
        extends CommandBase {
    private static final String KINDLEGEN_PATH = File.separator + "bin"
            + File.separator + "kindlegen";

    public KindlegenCommand() {
        // The arguments come from the app environment under the key "KindlegenCommand", not from
        // KINDLEGEN_PATH.
        this.args = AppEnvironment.getVector("KindlegenCommand");
        this.options = new ArrayList<String>();
        this.enabled = false;
    }

    /**
     * Adds the creator option. Adds both the creator option tag as well as the
     * creator itself.
     *
     * @param creator
     *            The creator value.
     */
    public void addCreator(String creator) {
        this.options.add("-amzncreator");
        this.options.add(creator);
    }

    /**
     * Adds the argument to the command.
     *
     * @param arg
     *            The argument.
     */
    public void addArg(String arg) {
        this.options.add(arg);
    }

    /**
     * Makes kindlegen run in verbose mode.
     */
    public void addVerbose() {
        this.options.add("-verbose");
    }

    /**
     * Adds the given option with a leading dash.
     *
     * @param option
     *            Option without a dash in front of it.
     */
    public void addFlag(String option) {
        this.options.add("-" + option);
    }

    /**
     * Add the output file.
     * 
     * @param outputPath
     *            The path the output file will be written to.
     */
    public void addOutput(String outputPath) {
        // This adds one token holding both the flag and the path. If each element becomes its own
        // process argument, the tool receives "-o path" as a single argument.
        this.options.add("-o " + outputPath);
    }

    /**
     * Adds the locale to the command.
     * 
     * @param locale
     */
    public void addLocale(String locale) {
        // Flag and value are separate elements, unlike addOutput.
        this.options.add("-locale");
        this.options.add(locale);
    }

    /**
     * Adds the temp folder option to the command.
     * 
     * @param tempFolderPath
     *            Path to the temporary folder.
     */
    public void addTempFolder(String tempFolderPath) {
        this.options.add("-tempfolder");
        this.options.add(tempFolderPath);
    }
}
