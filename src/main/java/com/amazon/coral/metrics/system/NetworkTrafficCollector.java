/*
 * Records bytes received and sent on one network interface since the previous collect call, read
 * from the Linux /proc/net/dev file. collect opens the file and hands it to parseNetDev. That
 * method finds the interface line, takes its cumulative counters and compares them with those kept
 * from the last call. The first successful read only stores counters. Any failure, including an
 * absent interface, sets unavailable, and later calls then do nothing.
 */
package com.amazon.coral.metrics.system;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import javax.measure.unit.NonSI;
import javax.management.MBeanServerConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.amazon.coral.metrics.MetricRecorder;

/**
 * This class records the number of bytes flowing in and out of one network interface
 * (by default "lo"), as read from /proc/net/dev.
 * Counter roll over is not handled.
 */
public class NetworkTrafficCollector implements MetricCollector {
    private static final Log LOG = LogFactory.getLog(NetworkTrafficCollector.class);

    private final String interfaceName;
    /**
     * -1 marks that no sample has been stored yet; only this field is checked for that.
     */
    private long lastReceivedBytes = -1;
    private long lastTransmittedBytes = 0;
    private boolean unavailable = false;

    public NetworkTrafficCollector() {
        this("lo");
    }

    public NetworkTrafficCollector(String interfaceName) {
        super();
        this.interfaceName = interfaceName;
    }

    /*
    package */void parseNetDev(Reader reader, final MetricRecorder metricRecorder)
            throws IOException {
        BufferedReader bufferedReader = new BufferedReader(reader);
        // The file starts with two header lines, which are skipped here.
        bufferedReader.readLine();
        bufferedReader.readLine();
        String line = bufferedReader.readLine();
        // The interface name goes into the pattern as is, with optional leading whitespace before
        // it and a colon after it.
        while (line != null && !line.matches("^\\s*" + this.interfaceName + ":.*")) {
           line = bufferedReader.readLine();
        }
        if (line == null) {
           LOG.error("Could not find specified interface: " + this.interfaceName);
           unavailable = true;
           return;
        }
        final int colon = line.indexOf(':');
        // After the colon the first eight columns are receive counters and index 8 is transmitted
        // bytes: "  lo: 1000 10 0 0 0 0 0 0 2000 20 ..." gives 1000 received and 2000 sent.
        String[] cols = line.substring(colon + 1).trim().split("\\s+");
        final long rxBytes = Long.parseLong(cols[0]);
        final long txBytes = Long.parseLong(cols[8]);

        long rxBytesDelta = -1;
        long txBytesDelta = -1;
        boolean isFirstSample = false;
        // The lock makes comparing with and replacing the stored counters one step across
        // concurrent calls.
        synchronized (this) {
            if (lastReceivedBytes == -1) {
               isFirstSample = true;
            } else {
               rxBytesDelta = Math.abs(rxBytes - lastReceivedBytes);
               txBytesDelta = Math.abs(txBytes - lastTransmittedBytes);
            }
            lastReceivedBytes = rxBytes;
            lastTransmittedBytes = txBytes;
        }

        if (isFirstSample) {
            return;
        }

        // Example: stored received bytes of 1000 and a new reading of 1500 record NetworkIn as 500
        // bytes, a difference over the interval and not a rate.
        metricRecorder.recordValue("NetworkIn", rxBytesDelta, NonSI.BYTE);
        metricRecorder.recordValue("NetworkOut", txBytesDelta, NonSI.BYTE);
    }

    @Override
    public void collect(
            final MetricRecorder metricRecorder,
            final MBeanServerConnection mBeanServerConnection) throws Throwable {
        if (!unavailable) {
            FileReader fileReader = null;
            try {
                File file = new File("/proc/net/dev");
                fileReader = new FileReader(file);
                parseNetDev(fileReader, metricRecorder);
            } catch (final Throwable t) {
                // Never fail. If something went unavailable, remember not to keep trying.
                LOG.warn("Cannot read/parse /proc/net/dev", t);
                unavailable = true;
            } finally {
                try {
                    if (fileReader != null) {
                        fileReader.close();
                    }
                } catch (final Throwable t) {
                    // Ignore
                }
            }
        }
    }
}
