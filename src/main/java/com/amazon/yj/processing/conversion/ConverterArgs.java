/*
 * Command-line options for BookConverter, filled by JCommander, which requires all four options.
 */
package com.amazon.yj.processing.conversion;

import com.beust.jcommander.Parameter;

import java.io.File;

/**
 * ConverterArgs holds command line arguments for the book conversion
 */

public class ConverterArgs {
    private static final String DB_FILE_NAME = "book.kdf";

    @Parameter(names = "-inputDBYJDir", description = "Input DB YJ file", required = true)
    String inputDbYjDir;

    @Parameter(names = "-inputFileName", description = "Input YJ file name", required = true)
    String inputFileName;

    @Parameter(names = "-outputDir", description = "Input YJ file name", required = true)
    String outputDir;

    @Parameter(names = "-language", description = "Input YJ file name", required = true)
    String language;

    public String getInputDbYjDir() {
        return inputDbYjDir;
    }

    public String getInputFileName() {
        return inputFileName;
    }

    public String getLanguage() {
        return language;
    }

    public String getOutputDir() {
        return outputDir;
    }

    /**
     * Places the book database inside the copied output tree. With outputDir "out" and
     * inputFileName "book1" on a '/' system, this gives "out/book1/book.kdf", so inputFileName
     * names a subdirectory.
     */
    public String getBookDbPath() {
        return outputDir + File.separatorChar + inputFileName + File.separatorChar + DB_FILE_NAME;
    }
}
