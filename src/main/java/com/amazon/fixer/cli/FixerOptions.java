/*
 * Holds the command-line settings as public fields, each tied to a flag name by its annotation,
 * with isValid deciding whether a run may go ahead. The five fix flags default to false. A run
 * needs all three paths plus at least one fix flag.
 */
package com.amazon.fixer.cli;

import com.cli.args.CommandLineOption;

public class FixerOptions {

	@CommandLineOption (name = "-fixfontsize",
            description = "Performs the Font size fix for the entire content")
    public boolean fixFontSize = false;

    @CommandLineOption (name = "-fixfontfamily",
            description = "Performs the Font family fix for the entire content")
    public boolean fixFontFamily = false;

    @CommandLineOption (name = "-fixlineheight",
            description = "Performs the line height fix for the entire content")
    public boolean fixLineHeight = false;

    @CommandLineOption (name = "-fixfontcolor",
            description = "Performs the text color fix for the entire content")
    public boolean fixFontColor = false;

    @CommandLineOption (name = "-fixcolor",
            description = "Performs the bg color fix/text color fix for the entire content")
    public boolean fixColor = false;

    @CommandLineOption ( name = "-verbose",
            description = "Prints verbose logs" )
    public boolean verbose;

    @CommandLineOption ( name = "-input",
            description = "Input YJ file path")
    public  String input;

    @CommandLineOption ( name = "-output",
            description = "Output YJ file path")
    public String output;

    @CommandLineOption ( name = "-tmpdir",
            description = "Temporary working directory. (This needs to be cleaned up after this application has finished execution)")
    public String tmpDir;

    /**
     * Returns false if input, output or tmpdir is unset, and otherwise true only when at least one
     * fix flag is on. For example, all three paths with only -verbose still fails.
     */
    public boolean isValid() {

        // verify against general requirements
        if (input == null
                || output == null
                || tmpDir == null) {

            return false;
        }

        return fixFontSize || fixFontFamily || fixLineHeight || fixFontColor || fixColor;
    }
}
