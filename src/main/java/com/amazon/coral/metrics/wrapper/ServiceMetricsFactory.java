package com.amazon.coral.metrics.wrapper;

import com.amazon.coral.metrics.RollingFileWriter;
import com.amazon.coral.metrics.format.LogFileReporterFactory;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The metrics factory of a service: each unit of work is written to the service log, an hourly
 * rolled file, with the service's name and marketplace as properties.
 */
public class ServiceMetricsFactory extends ConfigurableMetricsFactory {

    /** Sets the path of the service log, to which the hour of each file is added. */
    public void setServiceLogPath(String logPath) {
        // The file's IOException is rethrown unchecked, so a bad path fails when the setter is
        // called.
        try {
            setSensorsByName(new LogFileReporterFactory(new RollingFileWriter(logPath)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
