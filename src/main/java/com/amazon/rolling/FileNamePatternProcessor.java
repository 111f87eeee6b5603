package com.amazon.rolling;

import java.util.Date;

import org.apache.logging.log4j.core.appender.rolling.PatternProcessor;

/**
 * Builds file names from a {@link PatternProcessor} pattern for a given time and index.
 */
public class FileNamePatternProcessor extends PatternProcessor {

    public FileNamePatternProcessor(String filePattern) {
        super(filePattern);
    }

    /**
     * The date fills the date conversion of the pattern and the object fills the index conversion;
     * callers here always pass index 0.
     */
    public final void appendFileName(final long time, final StringBuilder buf, final Object object) {
        formatFileName(buf, new Object[]{new Date(time), object});
    }
}
