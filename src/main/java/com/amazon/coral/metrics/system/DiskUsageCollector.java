/*
 * Records how full the file system holding the process working directory is, and its size,
 * counting the usable space seen by this JVM as the free part.
 */
package com.amazon.coral.metrics.system;

import java.io.File;

import javax.measure.unit.NonSI;
import javax.management.MBeanServerConnection;

import com.amazon.coral.metrics.MetricRecorder;

/**
 *This class reads the disk partition of the working directory and records its usage and size.
 */
public class DiskUsageCollector implements MetricCollector {
    public DiskUsageCollector() {
        super();
    }

    @Override
    public void collect(
            final MetricRecorder metricRecorder,
            final MBeanServerConnection mBeanServerConnection) throws Throwable {

        final File file = new File(System.getProperty("user.dir"));

        long totalSpace = file.getTotalSpace();
        long freeSpace = file.getUsableSpace();
        metricRecorder.recordValue("DiskUse", 100 * (double)(totalSpace - freeSpace) / totalSpace, NonSI.PERCENT);

        // Integer division by 2^30 truncates: a disk of 500,000,000,000 bytes is reported as "465
        // Gb".
        metricRecorder.recordProperty("DiskSize", (totalSpace/(1024*1024*1024)) + " Gb");
    }
}
