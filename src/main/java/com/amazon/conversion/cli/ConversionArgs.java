/*
 * Holds the command-line options as public fields that the annotations bind by option name, and
 * isValid reports whether the three required paths were all supplied.
 */
package com.amazon.conversion.cli;

import com.cli.args.CommandLineOption;

/** CLI arguments */
public class ConversionArgs {
    @CommandLineOption(name = "-input", description = "Input YJ file path")
    public String inputPath;

    @CommandLineOption(name = "-output", description = "Output YJ file path")
    public String outputPath;

    @CommandLineOption(name = "-tmpdir", description =
        "Temporary working directory. (This needs to be cleaned up after this application has finished execution)")
    public String tmpDir;

    /**
     * Kept as text, so it is not checked to be a number here.
     */
    @CommandLineOption(name = "-customSimilarityScore", description = "Custom Image Similarity Score")
    public String customSimilarityScore;

    @CommandLineOption(name = "-debugEnabled", description = "Enables debug")
    public boolean debugEnabled = false;

    /**
     * A false result means input, output or tmpdir is null; the two other options may be absent.
     */
    public boolean isValid() {
        return (inputPath != null && outputPath != null && tmpDir != null);
    }
}
