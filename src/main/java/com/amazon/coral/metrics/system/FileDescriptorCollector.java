/*
 * Records the share of the file descriptor limit that the monitored process has open, read from
 * the operating system MBean through the connection. The bean name is built on the first collect
 * call and reused. Both read methods depend on it being set first, and turn any failure into -1.
 */
package com.amazon.coral.metrics.system;

import javax.measure.unit.NonSI;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import com.amazon.coral.metrics.MetricRecorder;

/**
 * Records number of open and total file descriptors in the current Java process.
 */
public class FileDescriptorCollector implements MetricCollector {
    private ObjectName operatingSystemName;

    @Override
    public void collect(
            final MetricRecorder recorder,
            final MBeanServerConnection mBeanServerConnection) throws Throwable {
        if (operatingSystemName == null) {
            operatingSystemName = new ObjectName("java.lang:type=OperatingSystem");
        }
        long openFileDescriptorCount = readOpenFileDescriptorCount(mBeanServerConnection);
        long maxFileDescriptorCount = readMaxFileDescriptorCount(mBeanServerConnection);

        // A failed open-count read yields -1, and then nothing at all is recorded.
        if (openFileDescriptorCount >= 0) {
            // Example: 256 open descriptors against a limit of 4096 record 6.25%.
            recorder.recordValue("FileDescriptorUse",
                    100.0 * openFileDescriptorCount / maxFileDescriptorCount, NonSI.PERCENT);
            recorder.recordProperty("TotalFileDescriptors", maxFileDescriptorCount + "");
        }
    }

    /**
     * Returns -1 instead of throwing whenever the attribute cannot be read or cast to Long.
     */
    public long readMaxFileDescriptorCount(MBeanServerConnection mBeanServerConnection) {
        try {
            return (Long) mBeanServerConnection.getAttribute(operatingSystemName,
                    "MaxFileDescriptorCount");
        } catch (Throwable t) {
            return -1L;
        }
    }

    public long readOpenFileDescriptorCount(MBeanServerConnection mBeanServerConnection) {
        try {
            return (Long) mBeanServerConnection.getAttribute(operatingSystemName,
                    "OpenFileDescriptorCount");
        } catch (Throwable t) {
            return -1L;
        }
    }
}
