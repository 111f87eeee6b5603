/*
 * Immutable bundle of the unresolved file pattern, configuration and layout, handed to an
 * ExistingFileRepairer just before an existing file is reopened for appending. Its constructor is
 * package-private, so only this package creates instances, while repairers elsewhere can read
 * them.
 */
package com.amazon.rolling;

import java.io.Serializable;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.config.Configuration;

public class AppendContext {
    /**
     * This is the pattern before date substitution, not the resolved path of the file being
     * repaired.
     */
    private final String filePattern;
    private final Configuration configuration;
    private final Layout<? extends Serializable> layout;

    AppendContext(String filePattern,
                  Configuration configuration,
                  Layout<? extends Serializable> layout) {
        this.filePattern = filePattern;
        this.configuration = configuration;
        this.layout = layout;
    }

    public String getFilePattern() {
        return filePattern;
    }

    public Layout<? extends Serializable> getLayout() {
        return layout;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public String toString() {
        return "AppendToExistingFileContext{" +
                ", filePattern='" + filePattern + '\'' +
                ", configuration=" + configuration +
                ", layout=" + layout +
                '}';
    }
}
