/*
 * Writes characters to a file named by the path prefix plus the start of the current hour, or
 * minute when perMinute is set, and lets several threads share one instance. write, flush and
 * close all go through currentWriter(), which checks the clock on every call. Inside the window it
 * returns the current writer without locking. Otherwise it rolls to the new period's file while
 * holding the object's monitor, and the volatile fields let the unlocked path see that roll.
 */
package com.amazon.coral.metrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RollingFileWriter extends Writer {

    private static final Writer DISCARD_WRITER = Writer.nullWriter();
    private static final Log LOG = LogFactory.getLog(RollingFileWriter.class);
    private final Log log;

    private final Calendar calendar;
    private final SimpleDateFormat dateFormat;
    private final String filePrefix;
    private final boolean perMinute;
    /**
     * Start of the next period in epoch milliseconds; Long.MIN_VALUE until the first file opens,
     * which keeps isWithinWindow false.
     */
    private volatile long nextRollTime = Long.MIN_VALUE;
    private volatile Writer currentWriter = DISCARD_WRITER;

    public RollingFileWriter(CharSequence pathPrefix) throws IOException {
        this(pathPrefix, TimeZone.getTimeZone("UTC"));
    }

    public RollingFileWriter(CharSequence pathPrefix, TimeZone timeZone) throws IOException {
        this(LOG, pathPrefix, timeZone);
    }

    public RollingFileWriter(CharSequence pathPrefix, TimeZone timeZone, boolean perMinute) throws IOException {
        this(LOG, pathPrefix, timeZone, perMinute);
    }

    RollingFileWriter(Log log, CharSequence pathPrefix, TimeZone timeZone) throws IOException {
        this(log, pathPrefix, timeZone, false);
    }

    RollingFileWriter(Log log, CharSequence pathPrefix, TimeZone timeZone, boolean perMinute) throws IOException {
        if (log == null) {
            throw new IllegalArgumentException();
        }
        if (pathPrefix == null) {
            throw new IllegalArgumentException();
        }
        if (timeZone == null) {
            throw new IllegalArgumentException();
        }

        this.log = log;
        this.calendar = Calendar.getInstance(timeZone);
        this.filePrefix = pathPrefix.toString();
        this.perMinute = perMinute;
        this.dateFormat = new SimpleDateFormat(perMinute ? ".yyyy-MM-dd-HH-mm" : ".yyyy-MM-dd-HH");
        this.dateFormat.setTimeZone(timeZone);
    }

    long now() {
        return System.currentTimeMillis();
    }

    Writer createWriter(File file) throws IOException {
        OutputStream outputStream = openOutputStream(file);
        return new OutputStreamWriter(outputStream);
    }

    protected OutputStream openOutputStream(File file) throws IOException {
        File parentDir = file.getParentFile();
        if (parentDir != null) {
            parentDir.mkdirs();
        }

        // Append mode, so returning to a period's file adds to it; parent directories are created
        // first.
        return new FileOutputStream(file, true);
    }

    boolean isWithinWindow(long timestamp) {
        return timestamp < this.nextRollTime && this.nextRollTime != Long.MIN_VALUE;
    }

    protected Writer currentWriter() throws IOException {
        final long timestamp = now();
        if (isWithinWindow(timestamp)) {
            return currentWriter;
        }

        synchronized (this) {
            // Checked again with the same timestamp because another thread may have rolled while
            // this one waited for the lock; its new nextRollTime then lies beyond timestamp.
            if (isWithinWindow(timestamp)) {
                return currentWriter;
            }

            // Truncates to the period start, e.g. 14:37:12.345 becomes 14:00:00.000 hourly or
            // 14:37:00.000 per minute.
            calendar.setTimeInMillis(timestamp);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            if(!perMinute) {
                calendar.set(Calendar.MINUTE, 0);
            }
            final String filePath = filePrefix + dateFormat.format(calendar.getTime());

            // Old-writer failures are logged, not thrown, so the new file still opens.
            try {
                currentWriter.flush();
                currentWriter.close();
            } catch (Throwable t) {
                log.error("Failed to flush the old Writer", t);
            }

            // currentWriter is assigned before nextRollTime, so a thread that reads the new
            // nextRollTime without the lock also sees the new writer.
            currentWriter = createWriter(new File(filePath));

            // One period is added in the configured zone to get the next boundary, e.g. 14:00
            // becomes 15:00.
            calendar.add(perMinute ? Calendar.MINUTE : Calendar.HOUR_OF_DAY, 1);
            nextRollTime = calendar.getTimeInMillis();
        }

        return currentWriter;
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        currentWriter().write(cbuf, off, len);
    }

    @Override
    public void close() throws IOException {
        // Gets the writer the same way write does, so a close after the window has passed first
        // opens the new period's file and then closes that one.
        final Writer writer = currentWriter();
        try {
            writer.close();
        } finally {
            Writer discardWriter = DISCARD_WRITER;
        }
    }

    @Override
    public void flush() throws IOException {
        currentWriter().flush();
    }

}
