package com.amazon.kfxconverter.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * Creates single css file out of multiple font files which contains the unshuffled font data in its @font-face rule.
 */
public class CssFontEmbedder {
    /**
     * Writes a copy of KindleStyleSheet.css in which every src declaration embeds the
     * referenced font file content as a base64 encoded string.
     *
     * @param inputDir  input directory where css file exists.
     * @param outputDir output directory where output css file will be stored.
     * @throws Exception on any error.
     */
    public static void embedFonts(String inputDir, String outputDir) throws Exception {
        String filePath = inputDir + File.separator + "rasterfonts" + File.separator + "KindleStyleSheet.css";
        String outFile = new File(outputDir + File.separator + "KindleStyleSheet.css").getAbsolutePath();
        // The writer is opened outside the try-with-resources, so it stays open if reading or
        // encoding throws.
        BufferedWriter output = new BufferedWriter(new FileWriter(outFile));
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
            StringBuilder sb;
            for (String line; (line = br.readLine()) != null; ) {
                // Any line containing "src" is replaced as a whole; the font file name is taken
                // from between its first "(" and first ")".
                if (line.contains("src")) {
                    sb = new StringBuilder();
                    int i = line.indexOf("(");
                    int j = line.indexOf(")");
                    String fontSource = line.substring(i + 1, j);

                    File fontFile = new File(inputDir + File.separator + "rasterfonts" + File.separator + fontSource);
                    sb.append("src:url(data:application/font-ttf;charset=utf-8;base64,");
                    // The font bytes are unshuffled before encoding; the base64 output is not split
                    // into chunked lines.
                    sb.append(Base64.encodeBase64String(unshuffleBytes(readFileBytes(fontFile))));
                    sb.append(") format('truetype');");
                    output.append(sb.toString());
                } else {
                    // Lines are written without a line separator, so the output css is a single
                    // line.
                    output.write(line);
                }
            }
        }
        output.close();
    }

    /*
        This method unshuffles the font data: it rotates the bytes by 13 positions
        and then reverses blocks whose sizes follow the Fibonacci sequence.
     */
    private static byte[] unshuffleBytes(byte[] rawInBuffer) throws Exception {
        byte[] rawOutBuffer;
        int inBufferSize = rawInBuffer.length;
        rawOutBuffer = new byte[rawInBuffer.length];
        for (int i = 0; i < inBufferSize; i++) {
            // Each byte moves 13 places toward the start, wrapping at the end; for a 20 byte
            // buffer, input index 5 goes to output index 12.
            int j = i - 13;
            if (j < 0) {
                j += inBufferSize;
            }

            byte b = rawInBuffer[i];
            rawOutBuffer[j] = b;
        }

        int Y = 1;
        int X = 0;
        int C = 0;
        int length = rawInBuffer.length;
        byte[] planeFile = new byte[rawInBuffer.length];

        // Block sizes follow the Fibonacci sequence 1, 1, 2, 3, 5, 8 and so on, and each block is
        // written reversed. With 10 bytes, the blocks are [0], [1], [2,3], [4..6] and [7..9],
        // where the last block is cut short at the end of the buffer.
        for (int i = 0; i < length; i += C) {
            C = X + Y;
            X = Y;
            Y = C;
            int end = i + C;
            if (end > length) end = length;
            for (int j = i, k = end - 1; j < end; j++, k--) {
                planeFile[j] = rawOutBuffer[k];
            }
        }

        return planeFile;
    }

    /*
        This method returns byte array from file.
     */
    private static byte[] readFileBytes(final File file) throws Exception {
        // The stream is not closed if a read throws.
        final InputStream in = new FileInputStream(file);
        final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];

        for (int read; (read = in.read(buffer)) != -1; ) {
            byteOut.write(buffer, 0, read);
        }
        in.close();
        return byteOut.toByteArray();
    }
}
