/*
 * Writes characters to a file named by the path prefix plus the start of the current hour, or
 * minute when perMinute is set, formatted in the configured time zone, with no locking or volatile
 * fields. write calls rotateIfNeeded, which reads the clock only on the first write after
 * construction or after a flush. Between flushes all writes go to the same file, even across a
 * period boundary. Subclasses wrap or rename the file stream by overriding openOutputStream.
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

public class BaseRollingWriter extends Writer {

    private static final Writer DISCARD_WRITER = Writer.nullWriter();
    private static final Log LOG = LogFactory.getLog(RollingFileWriter.class);
    private final Log log;

    private final Calendar calendar;
    private final SimpleDateFormat dateFormat;
    private final String filePrefix;
    private final boolean perMinute;
    /**
     * Start of the next period in epoch milliseconds; Long.MIN_VALUE means no file has been opened
     * yet.
     */
    private long nextRollTime = Long.MIN_VALUE;
    private Writer currentWriter = DISCARD_WRITER;
    private boolean rotationCheckPending = true;

    public BaseRollingWriter(CharSequence pathPrefix) throws IOException {
        this(pathPrefix, TimeZone.getTimeZone("UTC"));
    }

    public BaseRollingWriter(CharSequence pathPrefix, TimeZone timeZone) throws IOException {
        this(LOG, pathPrefix, timeZone);
    }

    public BaseRollingWriter(CharSequence pathPrefix, TimeZone timeZone, boolean perMinute) throws IOException {
        this(LOG, pathPrefix, timeZone, perMinute);
    }

    BaseRollingWriter(Log log, CharSequence pathPrefix, TimeZone timeZone) throws IOException {
        this(log, pathPrefix, timeZone, false);
    }

    BaseRollingWriter(Log log, CharSequence pathPrefix, TimeZone timeZone, boolean perMinute) throws IOException {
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
        // The leading dot separates prefix and period; a period starting at hour 14 appends
        // ".yyyy-MM-dd-14" with the date fields filled in.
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

        // Opens in append mode, so reopening a period's file adds to it rather than replacing it.
        return new FileOutputStream(file, true);
    }

    boolean isWithinWindow(long timestamp) {
        // Always false before the first file is opened, which forces the first rotation.
        return timestamp < this.nextRollTime && this.nextRollTime != Long.MIN_VALUE;
    }

    private void rotateIfNeeded() throws IOException {
        if (!rotationCheckPending) {
            return;
        }
        // Cleared before the clock check, so later writes skip the check until flush sets it
        // again.
        rotationCheckPending = false;
        final long timestamp = now();
        if (isWithinWindow(timestamp)) {
            return;
        }

        // Truncates to the period start: a write at 14:37:12.345 in hourly mode becomes
        // 14:00:00.000, so the file name and the next roll time both fall on the hour.
        resetCalendar(timestamp);
        final String filePath = filePrefix + dateFormat.format(calendar.getTime());

        // Flush and close failures on the old writer are logged and swallowed so the new file
        // still opens.
        try {
            currentWriter.flush();
            currentWriter.close();
        } catch (Throwable t) {
            log.error("Failed to flush the old Writer", t);
        }

        currentWriter = createWriter(new File(filePath));

        // Calendar arithmetic in the configured zone gives the next boundary: 14:00 plus one hour
        // is 15:00, or 14:37 plus one minute is 14:38.
        calendar.add(perMinute ? Calendar.MINUTE : Calendar.HOUR_OF_DAY, 1);
        nextRollTime = calendar.getTimeInMillis();

    }

    private void resetCalendar(long timestamp) {
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        if (!perMinute) {
            calendar.set(Calendar.MINUTE, 0);
        }
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        rotateIfNeeded();
        currentWriter.write(cbuf, off, len);
    }

    @Override
    public void close() throws IOException {
        currentWriter.close();
    }

    @Override
    public void flush() throws IOException {
        // Arms the roll check for the next write, even when flushing the current file fails.
        rotationCheckPending = true;
        currentWriter.flush();
    }
}
