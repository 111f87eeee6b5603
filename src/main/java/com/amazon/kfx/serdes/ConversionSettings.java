/*
 * Mutable bag of conversion options, holding an enabled switch plus book id, resource path, output
 * path and source id strings, each with its own getter and setter.
 */
package com.amazon.kfx.serdes;

/**
 * This class conveys the various conversion specific settings.
 * Allows user to set resourcePath, bookId and the output directory.
 *
 */
public class ConversionSettings {
    private boolean enabled;
    private String bookId;
    private String resourcePath;
    private String outputPath;
    private String sourceId;

    /**
     * A new instance starts disabled with every string null; setting sourceId to null only
     * restates Java's default for the field.
     */
    public ConversionSettings() {
        enabled = false;
        sourceId = null;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String value) {
        bookId = value;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String value) {
        resourcePath = value;
    }
    public void setOutputPath(String value) {
        outputPath = value;
    }
    public String getOutputPath() {
        return outputPath;
    }
    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
