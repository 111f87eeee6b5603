/*
 * Command-line options for the normalizer, bound by JCommander from -input, -output and -tmpdir.
 */
package com.amazon.yj.i.f.normalizer.cli;

import com.beust.jcommander.Parameter;

public class NormalizerArgs {
    @Parameter(names = "-input" , description = "Input YJ file path")
    public String inputPath;

    @Parameter(names = "-output" , description = "Output YJ file path")
    public String outputPath;

    @Parameter(names = "-tmpdir", description = "Temporary working directory. (This needs to be cleaned up after this application has finished execution)")
    public String tmpDir;

    /**
     * Valid only when all three options were supplied; the paths themselves are not checked.
     */
    public boolean isValid() {
        return (inputPath != null && outputPath != null && tmpDir != null);
    }
}
