package com.amazon.kfxconverter.requests;

/**
 * Input of the font encoding, which runs in this process.
 */
public class FontEncodeRequest {

    private final String inputPath;
    private final String tempDir;
    private final String outputDir;

    /**
     * The three paths are kept as given; none is checked or created here.
     */
    public FontEncodeRequest(String inputPath, String tempDir, String outputDir) {
        this.inputPath = inputPath;
        this.tempDir = tempDir;
        this.outputDir = outputDir;
    }
}
