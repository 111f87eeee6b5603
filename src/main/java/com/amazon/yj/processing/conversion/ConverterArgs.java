package com.amazon.yj.processing.conversion;

import com.a.a.r;

import java.io.File;

/**
 * ConverterArgs holds command line arguments for the book conversion
 */

public class ConverterArgs {
    private static final String DB_FILE_NAME = "book.kdf";

    /**
     * All four options are declared with d = true.
     */
    @r(a = "-inputDBYJDir", b = "Input DB YJ file", d = true)
    String inputDbYjDir;

    @r(a = "-inputFileName", b = "Input YJ file name", d = true)
    String inputFileName;

    @r(a = "-outputDir", b = "Input YJ file name", d = true)
    String outputDir;

    @r(a = "-language", b = "Input YJ file name", d = true)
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

    public String getBookDbPath() {
        // Points into the copied tree. For example, outputDir "out" and inputFileName "bk" give
        // out/bk/book.kdf on Unix.
        return outputDir + File.separatorChar + inputFileName + File.separatorChar + DB_FILE_NAME;
    }
}
