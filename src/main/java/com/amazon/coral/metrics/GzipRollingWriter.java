/*
 * Compresses each rolled file with gzip and adds ".gz" to its name; timing and naming otherwise
 * follow BaseRollingWriter.
 */
package com.amazon.coral.metrics;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

/**
 * A {@link BaseRollingWriter} that writes each rolled {@code File} gzipped, with a ".gz" suffix.
 */
public class GzipRollingWriter extends BaseRollingWriter {
    private boolean syncFlush = false;

    public GzipRollingWriter(CharSequence pathPrefix) throws IOException {
        super(pathPrefix);
    }

    public GzipRollingWriter(CharSequence pathPrefix, TimeZone timeZone) throws IOException {
        super(pathPrefix, timeZone);
    }

    public GzipRollingWriter(CharSequence pathPrefix, TimeZone timeZone, boolean perMinute) throws IOException {
        super(pathPrefix, timeZone, perMinute);
    }

    public GzipRollingWriter(CharSequence pathPrefix,
                             TimeZone timeZone,
                             boolean perMinute,
                             boolean syncFlush) throws IOException {
        super(pathPrefix, timeZone, perMinute);

        this.syncFlush = syncFlush;
    }

    @Override
    protected OutputStream openOutputStream(File file) throws IOException {
        OutputStream os = super.openOutputStream(new File(file.getPath() + ".gz"));
        // With syncFlush true, each flush pushes all pending compressed bytes to the file so they
        // can be decoded before close; with false, flush may leave data buffered in the
        // compressor.
        os = new GZIPOutputStream(os, syncFlush);

        return os;
    }

    @Override
    public void close() throws IOException {
        // The flush also arms the roll check; close then finishes the gzip stream, which writes
        // its trailer.
        super.flush();
        super.close();
    }
}
