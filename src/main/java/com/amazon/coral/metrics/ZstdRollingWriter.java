package com.amazon.coral.metrics;

import com.github.luben.zstd.ZstdOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.TimeZone;

/** A {@link BaseRollingWriter} that writes each rolled {@code File} ZSTD-compressed, with a ".zst" suffix. */
public final class ZstdRollingWriter extends BaseRollingWriter {
    /**
     * Read on every roll, so a level changed on a shared instance applies to files opened later.
     */
    private final ZstdCompressionLevel options;

    static {
        // Loaded once per class load; a failure surfaces as an error initializing the class.
        loadNativeLibrary();
    }

    /**
     * Loads the native library needed for Zstd compression.
     * @throws IllegalStateException If the library cannot be loaded.
     */

    public static void loadNativeLibrary() {
        try {
            // The library is loaded into a fresh subdirectory of java.io.tmpdir, created first if
            // missing.
            File tmpDir = new File(System.getProperty("java.io.tmpdir"));

            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }

            File temporaryLibraryFolder = Files.createTempDirectory(tmpDir.toPath(), "zstdTemp").toFile();
            com.github.luben.zstd.util.Native.load(temporaryLibraryFolder);
            // Deletion at exit succeeds only if the folder is empty by then.
            temporaryLibraryFolder.deleteOnExit();
        } catch (Exception cause) {
            throw new IllegalStateException("Failed to load ZSTD library", cause);
        }
    }

    /** Creates a new default Zstd rolling writer.
     * @param pathPrefix The {@code File} name prefix (suffix is the date and time of the rollover period).
     * @throws IOException If an underlying I/O error occurs. */
    public ZstdRollingWriter(CharSequence pathPrefix) throws IOException {
        super(pathPrefix);
        options = new ZstdCompressionLevel();
    }

    /** Creates a new default Zstd rolling writer with the configured time zone.
     * @param pathPrefix The {@code File} name prefix (suffix is the date and time of the rollover period).
     * @param timeZone The {@code TimeZone}.
     * @throws IOException If an underlying I/O error occurs. */
    public ZstdRollingWriter(CharSequence pathPrefix, TimeZone timeZone) throws IOException {
        super(pathPrefix, timeZone);
        options = new ZstdCompressionLevel();
    }

    /** Creates a new Zstd rolling writer with the configured time zone and rotation granularity.
     * @param pathPrefix The {@code File} name prefix (suffix is the date and time of the rollover period).
     * @param timeZone The {@code TimeZone}.
     * @param perMinute False to roll every hour, true to roll every minute.
     * @throws IOException If an underlying I/O error occurs. */
    public ZstdRollingWriter(CharSequence pathPrefix, TimeZone timeZone, boolean perMinute) throws IOException {
        super(pathPrefix, timeZone, perMinute);
        options = new ZstdCompressionLevel();
    }

    /** Creates a new Zstd rolling writer using the configured time zone, rotation granularity, and compression level.
     * @param pathPrefix The {@code File} name prefix (suffix is the date and time of the rollover period).
     * @param timeZone The {@code TimeZone}.
     * @param perMinute False to roll every hour, true to roll every minute.
     * @param options The compression level options.
     * @throws IOException If an underlying I/O error occurs. */
    public ZstdRollingWriter(CharSequence pathPrefix,
                             TimeZone timeZone,
                             boolean perMinute,
                             ZstdCompressionLevel options) throws IOException {
        super(pathPrefix, timeZone, perMinute);
        // Not null-checked; a null here throws on the first roll instead.
        this.options = options;
    }

    @Override
    protected OutputStream openOutputStream(File file) throws IOException {
        // Each rolled file gets a ".zst" suffix after the date suffix.
        OutputStream os = super.openOutputStream(new File(file.getPath() + ".zst"));
        ZstdOutputStream zstdCompressStream = new ZstdOutputStream(os, options.getLevel());
        zstdCompressStream.setCloseFrameOnFlush(true);
        os = zstdCompressStream;
        return os;
    }

    @Override
    public void close() throws IOException {
        // Flush before closing; a failing flush does not prevent the close.
        try {
            super.flush();
        } catch (Exception close) {

        }
        super.close();
    }
}
