/*
 * Holds the three paths of an in-process font fix behind getters; unlike the tool requests it
 * extends no ToolEnvironment, so it has no installation directory or main class.
 */
package com.amazon.kfxconverter.requests;

/**
 * Input of the font fix, which runs in this process.
 */
public class FontFixRequest {

    private final String sourcePath;
    private final String targetDir;
    private final String tempDir;

    public FontFixRequest(String sourcePath, String targetDir, String tempDir) {
        this.sourcePath = sourcePath;
        this.targetDir = targetDir;
        this.tempDir = tempDir;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public String getTempDir() {
        return tempDir;
    }
}
