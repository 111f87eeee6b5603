/*
 * Reports whether a font file's table directory lists a CFF table but no glyf table. The
 * command-line entry passes one path to isCffFont. isCffFont opens the file and reads the sfnt
 * header through the small big-endian readers. It then walks the 16-byte directory records,
 * setting a flag for each tag it recognises. All readers advance the same stream, so they must be
 * called in header order.
 */
package com.amazon.css;

import java.io.FileInputStream;

import org.apache.commons.io.IOUtils;

public class CffSniffer {

    final static boolean DEBUG = false;

    public static void main(String[] args) {

        if (args.length != 1) {
            System.out.println("Usage: SniffCFF fontFileName");
            return;
        }

        System.out.println("Is File CFF: " + isCffFont(args[0]));
    }

    /**
     * Reads the next four bytes and combines them with the first byte as the most significant,
     * advancing the stream by four.
     */
    private static int readInt32(FileInputStream fis) throws Exception {

        byte[] fourBytes = new byte[4];
        fis.read(fourBytes, 0, 4);

        return ((fourBytes[0] << 24) | (fourBytes[1] << 16)
            | (fourBytes[2] << 8) | (fourBytes[3]));
    }

    private static int readUInt16(FileInputStream fis) throws Exception {

        byte[] fourBytes = new byte[2];
        fis.read(fourBytes, 0, 2);

        return ((fourBytes[0] << 8) | (fourBytes[1]));
    }

    /**
     * Reads a four-byte table tag and uppercases it. trim drops the zero fifth byte and any
     * padding space, so "CFF " becomes "CFF" and "glyf" becomes "GLYF".
     */
    private static String readTag(FileInputStream fis) throws Exception {

        String tagName;
        byte[] fourBytes = new byte[5];
        fis.read(fourBytes, 0, 4);
        fourBytes[4] = 0;
        tagName = new String(fourBytes);

        return tagName.toUpperCase().trim();
    }

    public static boolean isCffFont(String fontName) {

        FileInputStream fis = null;

        int numTables;
        String tagName;

        // Bit flags collected into retFlags. The result is true only when the CFF bit alone is
        // set, so a font listing both CFF and GLYF, or neither, gives false.
        int cffFound = 0x01;
        int gliffFound = 0x02;
        int retFlags = 0;

        // The single-pass do/while lets each check leave with break and fall through to the flag
        // test.
        do {
            try {

                fis = new FileInputStream(fontName);
                if (fis == null)
                    break;

                // Skips the sfnt version; it is not checked here.
                readInt32(fis);

                numTables = readUInt16(fis);

                // A count of 64 or more ends the scan before any flag is set, so the result is
                // false.
                if (numTables >= 64) {
                    break;
                }

                // skip searchRange, entrySelector and rangeShift
                readUInt16(fis);
                readUInt16(fis);
                readUInt16(fis);

                // Each record is a tag plus checksum, offset and length, so all sixteen bytes must
                // be consumed to stay aligned with the next record.
                for (int nIndex = 0; nIndex < numTables; nIndex++) {
                    tagName = readTag(fis);

                    if (0 == tagName.compareTo("CFF")) {
                        retFlags |= cffFound;
                    } else if (0 == tagName.compareTo("GLYF")) {
                        retFlags |= gliffFound;
                    }

                    // skip checksum, offset and length
                    readInt32(fis);
                    readInt32(fis);
                    readInt32(fis);
                }

                fis.close();
            } catch (Exception ex) {
                // DO NOTHING
            } finally {
                // An open or read failure is swallowed, and the flags gathered so far still decide
                // the result.
                IOUtils.closeQuietly(fis);
            }
        } while (false);

        return (retFlags == cffFound);
    }
}
