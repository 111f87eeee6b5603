/*
 * Compresses and decompresses whole byte arrays in memory with the JDK gzip streams; each method
 * takes a complete array and returns a new complete array, and no state is shared between calls.
 */
package com.amazon.digital.kcfpositionmapping.mapping;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {


    /**
     * Reads the gzip stream in 8192-byte chunks into a growing buffer until read reports end of
     * stream, then returns all decompressed bytes; input that is not gzip data makes the
     * GZIPInputStream constructor or a read throw IOException, and once opened the stream is
     * closed in the finally block.
     */
    public static byte[] gunzip(final byte[] byteArray) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(byteArray);
        ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
        GZIPInputStream gi = null;

        try {
            gi = new GZIPInputStream(in);

            byte[] zipBuffer = new byte[8192];
            int numBytesRead = 0;

            while ((numBytesRead = gi.read(zipBuffer, 0, zipBuffer.length)) > 0) {
                out.write(zipBuffer, 0, numBytesRead);
            }

            return out.toByteArray();
        } catch (IOException e) {
             throw e;
        } finally {
            if (null != gi) {
                gi.close();
            }
        }
    }

    public static byte[] gzip(final byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(10240);
        GZIPOutputStream gi = new GZIPOutputStream(out);

        try {
            gi.write(data);
        } catch (IOException e) {
            throw e;
        } finally {
            if (null != gi) {
                gi.close();
            }
        }

        // The bytes are taken only after close, because closing the gzip stream writes the
        // remaining deflate output and the gzip trailer; reading the buffer before that would give
        // an incomplete stream.
        return out.toByteArray();
    }
}
