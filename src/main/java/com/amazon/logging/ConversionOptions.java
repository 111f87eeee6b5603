/*
 * Holds mutable conversion settings: log level, format name, document format and publisher type.
 * The constructor fills the first three through reset(), which restores DEBUG, an empty name and
 * EPUB but leaves the publisher type untouched.
 */
package com.amazon.logging;

import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.StringConstants.PublisherType;

/**
 * Non-conversion specific options related to the conversion: the document
 * format, its name and the logging level.
 * 
 * Provides the reset()/defaultLevel() methods and level getters and setters.
 */
public class ConversionOptions {

    private LogLevel level;
    private String formatName;
    private DocumentFormat format;
    /** The publisher type whose rules classify the messages. */
    private PublisherType handlers = PublisherType.Default;

    public ConversionOptions() {
        reset();
    }

    public void setLevel(LogLevel logLevel) {
        level = logLevel;
    }

    public void setFormatName(String in) {
        formatName = in;
    }

    public String getFormatName() {
        return formatName;
    }

    public LogLevel getLevel() {
        return level;
    }

    /**
     * Returns the same field as getLevel().
     */
    public LogLevel getLogLevel() {
        return level;
    }

    public PublisherType getHandlers() {
        return handlers;
    }

    /**
     * The constructor calls this, so a new instance and a reset one start from identical values.
     */
    public void reset() {
        level = defaultLevel();
        formatName = "";
        format = DocumentFormat.EPUB;
    }

    /**
     * A subclass override changes what both reset() and the constructor assign.
     */
    public LogLevel defaultLevel() {
        return LogLevel.DEBUG;
    }

    public DocumentFormat getFormat() {
        return format;
    }

    public void setFormat(DocumentFormat format) {
        this.format = format;
    }

    /**
     * Matching ignores case, so "pdf" selects PDF. An unknown name or null leaves the format
     * unchanged instead of throwing.
     */
    public void setFormatByName(String nameOfFormat) {
        if (isValidFormat(nameOfFormat)) {
            format = DocumentFormat.valueOf(nameOfFormat.toUpperCase());
        }
    }

    /**
     * Checking first keeps DocumentFormat.valueOf from throwing IllegalArgumentException on an
     * unknown name.
     */
    private boolean isValidFormat(String formatName) {
        boolean validFormat = false;
        DocumentFormat[] formats = DocumentFormat.values();
        for (DocumentFormat s : formats) {
            if (s.toString().equalsIgnoreCase(formatName)) {
                validFormat = true;
                break;
            }
        }
        return validFormat;
    }
}
