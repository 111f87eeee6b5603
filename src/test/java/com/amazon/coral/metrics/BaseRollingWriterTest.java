/*
 * Checks that the hourly rolling writer opens a new file once opening can succeed again after a
 * failed roll. An anonymous subclass reads the clock and disk-full switch from the test's instance
 * fields on every call, so the test steers time and failures by assigning those fields between
 * writes.
 */
package com.amazon.coral.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BaseRollingWriterTest {
    @TempDir
    Path dir;

    private long clock = 0L;
    private boolean diskFull = false;

    @Test
    void rollsAgainOnceAFailedOpenCanSucceed() throws IOException {
        BaseRollingWriter writer = new BaseRollingWriter(dir.resolve("service_log").toString(),
                TimeZone.getTimeZone("UTC")) {
            @Override
            long now() {
                return clock;
            }

            @Override
            protected OutputStream openOutputStream(File file) throws IOException {
                if (diskFull) {
                    throw new IOException("disk full");
                }
                return super.openOutputStream(file);
            }
        };
        writer.write("first\n");
        writer.flush();

        // Moving the clock by 3,600,000 ms (one hour) sends the next write to the 1970-01-01-01
        // file instead of 1970-01-01-00. That forces a roll while opening is set to fail.
        clock = 60 * 60 * 1000L;
        diskFull = true;
        assertThrows(IOException.class, () -> writer.write("lost\n"));
        try {
            writer.flush();
        } catch (IOException expected) {
            // the old file is closed by now
        }

        diskFull = false;
        writer.write("second\n");
        writer.flush();
        writer.close();
        // The line written while opening was failing appears in neither file.
        assertEquals("first\n", Files.readString(dir.resolve("service_log.1970-01-01-00")));
        assertEquals("second\n", Files.readString(dir.resolve("service_log.1970-01-01-01")));
    }
}
