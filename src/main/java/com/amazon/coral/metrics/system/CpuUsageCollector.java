/*
 * Turns the aggregate CPU line of the Linux /proc/stat file into percentages of CPU time spent
 * busy, in system, in user and in I/O wait since the previous collect call. The cumulative tick
 * counters from the last read are kept in fields. Each call computes deltas against them under a
 * lock before replacing them. Every error is caught and printed, so collect does not throw, and a
 * missing file records nothing.
 */
package com.amazon.coral.metrics.system;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.measure.unit.NonSI;
import javax.management.MBeanServerConnection;

import com.amazon.coral.metrics.MetricRecorder;

/**
 * This class reads /proc/stat and records the computed percentage values to various operations.
 * The CPU usage is broken down into User, System and Iowait times.
 */
public class CpuUsageCollector implements MetricCollector {
    private long prevUserTime;
    private long prevIoWaitTime;
    private long prevSystemTime;
    private long prevIdleTime;
    private long prevTotalTime;
    private String prevLine;
    private final String statPath;

    public CpuUsageCollector() {
        super();
        statPath = "/proc/stat";
    }

    /**
     * Package-private, so code in the same package can point the collector at another file with
     * the same layout.
     */
    CpuUsageCollector(String statPath) {
        this.statPath = statPath;
    }

    @Override
    public void collect(
            final MetricRecorder metricRecorder,
            final MBeanServerConnection mBeanServerConnection) throws Throwable {
        BufferedReader fileReader = null;
        try {
            File cpuUsage = new File(statPath);
            if (cpuUsage.exists()) {
                fileReader = new BufferedReader(new FileReader(cpuUsage));
                String line = fileReader.readLine();
                // The first line is the aggregate "cpu" line; token 0 is its label, followed by
                // user, nice, system, idle and iowait ticks in that order.
                final String[] cpuTimes = line.split("\\s+");

                // User time here includes nice time, tokens 1 and 2 together.
                final long usrTime = Long.parseLong(cpuTimes[1]) + Long.parseLong(cpuTimes[2]);
                final long systemTime = Long.parseLong(cpuTimes[3]);
                final long idleTime = Long.parseLong(cpuTimes[4]);
                final long ioWaitTime = Long.parseLong(cpuTimes[5]);
                // Only these four counters make up the total, so the percentages below are shares
                // of user, system, idle and iowait time alone.
                final long totalTime = usrTime + systemTime + idleTime + ioWaitTime;

                long userCpuTime = -1;
                long systemCpuTime = -1;
                long idleCpuTime = -1;
                long totalCpuTime = -1;
                long ioWaitCpuTime = -1;
                boolean isFirstSample = false;
                // Holding the lock makes reading the old counters and storing the new ones a
                // single step when collect runs on several threads at once.
                synchronized (this) {
                    // A zero stored user time means no earlier read; an identical line means every
                    // delta is zero, so the divisions by totalCpuTime below would have no meaning.
                    isFirstSample = prevUserTime == 0 || line.equals(prevLine);
                    userCpuTime = Math.abs(usrTime - this.prevUserTime);
                    systemCpuTime = Math.abs(systemTime - this.prevSystemTime);
                    ioWaitCpuTime = Math.abs(ioWaitTime - this.prevIoWaitTime);
                    idleCpuTime = Math.abs(idleTime - this.prevIdleTime);
                    totalCpuTime = Math.abs(totalTime - this.prevTotalTime);
                    this.prevUserTime = usrTime;
                    this.prevSystemTime = systemTime;
                    this.prevIdleTime = idleTime;
                    this.prevIoWaitTime = ioWaitTime;
                    this.prevTotalTime = usrTime + systemTime + idleTime + ioWaitTime;
                    this.prevLine = line;
                }

                /*
                 * No stats are reported for the very first sample, nor when the line is unchanged
                 * since the previous read, as there is no meaningful delta then.
                 */
                if (!isFirstSample) {
                    // Example: deltas of user 100, system 50, idle 300 and iowait 50 give a total
                    // of 500, so TotalCpu is (500 - 300) / 500 = 40%, SysCpu 10%, UsrCpu 20% and
                    // IoWaitTime 10%.
                    metricRecorder.recordValue("TotalCpu", (double) (totalCpuTime - idleCpuTime) / totalCpuTime * 100,
                            NonSI.PERCENT);
                    metricRecorder.recordValue("SysCpu", (double) (systemCpuTime) / totalCpuTime * 100, NonSI.PERCENT);
                    metricRecorder.recordValue("UsrCpu", (double) (userCpuTime) / totalCpuTime * 100, NonSI.PERCENT);
                    metricRecorder.recordValue("IoWaitTime", (double) (ioWaitCpuTime) / totalCpuTime * 100, NonSI.PERCENT);
                }
            }

        } catch (final Throwable throwable) {
            // Never fail.
            throwable.printStackTrace();
        } finally {
            // Runs on success and after a failure alike; a failing close is ignored.
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (final Throwable throwable) {
                // Ignore
            }
        }
    }
}
