/*
 * Reads image dimensions from raw GIF, BMP and JPEG byte arrays. It also decodes palettized BMP
 * pixel data into a downsampled ARGB raster, and strips application extension blocks from GIF data
 * in place. Every member is static and no state is shared. Each method works only on the array it
 * is given and reports through its return value and, for size and maxsize, by writing into the
 * passed Dimension. Most parse failures are logged and turned into a zero size, a null raster or
 * the length computed so far.
 */
package com.amazon.image.decode;

import com.calladex.mobi.ByteReader;
import com.app.core.log.Logger2;

/**
 *  ImageSizeReader
 *    Util class reading image size from various formats containing images
 */
public class ImageSizeReader {

    /**
     * Type codes returned by readImageSize; TYPE_UNKNOWN is also the result when a JPEG yields no
     * frame header.
     */
    public static final int TYPE_BMP = 1;
    public static final int TYPE_GIF = 2;
    public static final int TYPE_JPG = 3;
    public static final int TYPE_UNKNOWN = 99;

    // Jpeg markers
    private static final byte SOI = (byte)0xD8;
    private static final byte MARKER_PREFIX = (byte)0xFF;
    /**
     * Compared with the fourth byte after its low nibble is cleared, so any APPn marker from APP0
     * to APP15 is accepted.
     */
    private static final byte APP_MARKER = (byte)0xE0;
    // SOFs jpeg markers
    private static final byte SOF0 = (byte)0xC0;
    private static final byte SOF1 = (byte)0xC1;
    private static final byte SOF2 = (byte)0xC2;
    private static final byte SOF3 = (byte)0xC3;
    private static final byte SOF5 = (byte)0xC5;
    private static final byte SOF6 = (byte)0xC6;
    private static final byte SOF7 = (byte)0xC7;
    private static final byte SOF9 = (byte)0xC9;
    private static final byte SOF10 = (byte)0xCA;
    private static final byte SOF11 = (byte)0xCB;
    private static final byte SOF13 = (byte)0xCD;
    private static final byte SOF14 = (byte)0xCE;
    private static final byte SOF15 = (byte)0xCF;

    // End of various jpeg markers

    private static final byte SOS = (byte)0xDA; // start of scan
    private static final byte EOI = (byte)0xD9;// end of image

    private static final int SCAN_START = 0;
    private static final int SCAN_ACTIVE = 1;
    private static final int SCAN_DONE = 2;

    private ImageSizeReader() {
        // no instance enforced
    }

    /**
     * Picks the format from the leading bytes, writes width and height into size and returns a
     * TYPE_ constant. On null input, an unknown signature or an exception while parsing, size is
     * set to 0 by 0.
     */
    public static int readImageSize(byte[] cover, Dimension size) {
        int type = TYPE_UNKNOWN;
        if (cover == null) {
            size.width = 0;
            size.height = 0;
            return type;
        }
        // The first three bytes match the GIF signature; the logical screen width and height
        // follow the six-byte header.
        if (cover[0] == 0x47 && cover[1] == 0x49 && cover[2] == 0x46) {
            // It's a GIF
            ByteReader reader = new ByteReader(cover, false);
            type = TYPE_GIF;
            try {
                reader.skip(6); // Get GIF header
                size.width = reader.readShort();
                size.height = reader.readShort();
                Logger2.log(Logger2.LEVEL_DEBUG, "GIF : width :" + size.width + "; height :" + size.height);
            } catch (Exception e) {
                Logger2.logException(Logger2.LEVEL_ERROR, "error", e);
                size.width = 0;
                size.height = 0;
            }
        } else if (cover[0] == 0x42 && cover[1] == 0x4d) {
            // It's a BMP
            ByteReader reader = new ByteReader(cover, false);
            type = TYPE_BMP;
            try {
                int offset;
                // After skipping 10 bytes, the reads land on fixed BMP offsets: the pixel data
                // offset at byte 10, the info header size at 14, the width at 18 and the height at
                // 22.
                reader.skip(10); // Skip the data we already read
                offset = reader.readInt(); // Get file offset
                reader.skip(4); // skip header size (4 bytes)
                size.width = reader.readInt(); // Get width/height
                size.height = reader.readInt();
                Logger2.log(Logger2.LEVEL_DEBUG, "BMP : offset :" + offset + " width :" + size.width + "; height :" + size.height
                        + "; ");

            } catch (Exception e) {
                Logger2.logException(Logger2.LEVEL_ERROR, "error", e);
                size.width = 0;
                size.height = 0;
            }

        } else if (cover[0] == MARKER_PREFIX && cover[1] == SOI && cover[2] == MARKER_PREFIX && (byte)(cover[3] & 0xF0) == APP_MARKER) {
            //get size of jpeg
            // It's a jpg
            ByteReader reader = new ByteReader(cover, true);
            // Moves past the SOI marker and the APPn marker so the next read is that segment's
            // length.
            reader.skip(4);

            int endOfMarker = 0;
            byte marker = 0;

            size.width = 0;
            size.height = 0;
            int sectionLen = 0;
            try {
                // Segment lengths are unsigned 16-bit values, masked with 0xffff, that count their
                // own two length bytes, hence the skip of sectionLen - 2.
                sectionLen = reader.readShort() & 0xffff;
                reader.skip(sectionLen - 2);
                while (true) {
                    // Parse the remaining jpeg segment markers until we reach our first SOF
                    endOfMarker = reader.readByte();
                    if (endOfMarker != MARKER_PREFIX) {
                        // Did not find a segment marker!
                        break;
                    }
                    marker = reader.readByte();

                    // Only these frame marker codes end the search; every other marker, including
                    // codes missing from this list, is skipped as an ordinary segment.
                    switch (marker) {
                        case SOF0:
                        case SOF1:
                        case SOF2:
                        case SOF3:
                        case SOF5:
                        case SOF6:
                        case SOF7:
                        case SOF9:
                        case SOF10:
                        case SOF11:
                        case SOF13:
                        case SOF14:
                        case SOF15:
                            // A frame header holds a 2-byte length and a 1-byte sample precision
                            // before the height and width, so 3 bytes are skipped.
                            reader.skip(3);
                            size.height = reader.readShort() & 0xffff; // JPG Heights values are two-byte integers
                            size.width = reader.readShort() & 0xffff;
                            reader.skip(1);
                            type = TYPE_JPG;
                            Logger2.log(Logger2.LEVEL_DEBUG, "JPG : width :" + size.width + "; height :" + size.height + "; ");
                            return type; // We now have the size info, so we can just leave

                        // Scan data or the end of the image comes before any frame header, so the
                        // result stays TYPE_UNKNOWN with a size of 0 by 0.
                        case SOS:
                        case EOI: // If we see a SOS marker, we aren't going to get to a SOF marker,
                            // so bail out.
                            return type;
                        default:
                            break;
                    }
                    // If we reach this point, we haven't seen a SOF marker yet
                    // so keep looking for the next segment marker and skip
                    // past the current header info and marker.
                    sectionLen = reader.readShort() & 0xffff;
                    reader.skip(sectionLen - 2);
                }
            } catch (Exception e) {
                // Any exception from the reader, such as reading past the data, resets the size to
                // 0 by 0.
                Logger2.logException(Logger2.LEVEL_ERROR, "error", e);
                size.width = 0;
                size.height = 0;
            }

        } else {
            type = TYPE_UNKNOWN;
            size.width = 0;
            size.height = 0;
        }
        return type;
    }

    /**
     * Decodes an uncompressed 8 or 4 bit BMP, or an RLE8 or RLE4 one, into ARGB ints. Pixels are
     * sampled down by a whole-number ratio so the result fits maxsize. maxsize is then overwritten
     * with the sampled width and height, which are the raster's row length and row count. Returns
     * null for bad headers and unsupported formats, and an empty array when maxsize is null or not
     * positive.
     */
    public static int[] decodePixels(byte[] image, Dimension maxsize) {
        // Load some basic information about the file
        int[] decodeRaster;
        if (maxsize != null && maxsize.width > 0 && maxsize.height > 0) {
            // 54 bytes cover the 14-byte file header and the 40-byte info header, which every
            // fixed-offset read below relies on.
            if (image == null || image.length < 54) {
                Logger2.log(Logger2.LEVEL_ERROR, "BMP header truncated");
                return null;
            }
            // Header fields sit at fixed offsets: pixel offset 10, width 18, height 22, planes 26,
            // bits per pixel 28, compression method 30, palette size 46.
            int offset = ByteReader.readIntAt(image, 10, false);
            int width = ByteReader.readIntAt(image, 18, false);
            int height = ByteReader.readIntAt(image, 22, false);
            int planes = ByteReader.readUnsignedShortAt(image, 26);
            int bits = ByteReader.readUnsignedShortAt(image, 28);
            int method = ByteReader.readIntAt(image, 30, false);
            int mainColors = ByteReader.readIntAt(image, 46, false);

            // The long product keeps width * height from overflowing int before it is compared.
            if (width <= 0 || height <= 0 || offset < 0 || offset > image.length
                    || (long)width * height > Integer.MAX_VALUE) {
                Logger2.log(Logger2.LEVEL_ERROR, "invalid BMP header");
                return null;
            }

            // The larger axis decides the ratio. With 800 by 600 and a maxsize of 200 by 200,
            // ratioH = 599/200 = 2 and ratioW = 799/200 = 3, so ratio is 4. A 100 by 50 image
            // gives 0 and 0, so ratio is 1.
            int ratioH = (height - 1) / maxsize.height;
            int ratioW = (width - 1) / maxsize.width;
            int ratio = 1;
            if (ratioW >= 0 && ratioH >= 0) {
                if (ratioW > ratioH) {
                    ratio = ratioW + 1;
                } else {
                    ratio = ratioH + 1;
                }
            }
            // These are the ceilings of width/ratio and height/ratio, so the 800 by 600 example
            // becomes 200 by 150, and every sampled source index stays below width and height.
            maxsize.width = ((width - 1) / ratio) + 1;
            maxsize.height = ((height - 1) / ratio) + 1;

            int transparent;
            // The planes field is reused here: a value of 2 or more marks palette index planes - 2
            // as transparent, while -1 matches no index.
            if (planes >= 2) {
                transparent = planes - 2;
            } else {
                transparent = -1;
            }

            // A palette size of 0 is taken as the full 1 << bits entries, for example 256 for 8
            // bits.
            if (mainColors == 0 && bits <= 8) {
                mainColors = 1 << bits;
            }

            // The color table starts at byte 54 with 4 bytes per entry and must lie inside the
            // array; 256 entries need 54 + 1024 bytes.
            if (mainColors < 0 || 54L + ((long)mainColors << 2) > image.length) {
                Logger2.log(Logger2.LEVEL_ERROR, "invalid BMP color table");
                return null;
            }

            // at least 256 entries so that any 8 or 4 bit index stays inside the table
            int[] color = new int[Math.max(mainColors, 256)];
            int bgra;
            for (int i = 0; i < mainColors; i++) {
                // Keeps the low 24 bits of each entry. Subtracting 0x1000000 then sets the top
                // byte to 0xFF, so 0x00123456 becomes 0xFF123456.
                bgra = ByteReader.readIntAt(image, 54 + (i << 2), false) & 0xFFFFFF;
                if (i == transparent) {
                    color[i] = 0; // make transparent (including alpha)
                } else {
                    color[i] = bgra - 0x1000000; // alpha = 255
                }
            }

            Logger2.logIf(Logger2.LEVEL_ERROR, ratio < 1, "ratio must be >= 1");
            int a;
            int lineBytes;
            int col;
            int index;
            if (method == 0 && bits == 8) {
                // Load BMP with 8 bits/pixel uncompressed
                if (offset + ((((long)width + 3) & ~3L) * height) > image.length) {
                    Logger2.log(Logger2.LEVEL_ERROR, "BMP pixel data truncated");
                    return null;
                }
                decodeRaster = new int[maxsize.width * maxsize.height];
                // Rows are padded to a multiple of 4 bytes, so width 10 gives 12 bytes per row.
                lineBytes = ((width + 3) & ~3);
                for (int i = 0; i < maxsize.height; i++) {
                    // Rows are stored bottom-up, so output row i reads source row (maxsize.height
                    // - 1 - i) * ratio, and each output column steps ratio bytes further.
                    col = offset + lineBytes * ((maxsize.height - 1) - i) * ratio;
                    for (int j = 0; j < maxsize.width; j++) {
                        index = (int)image[col] & 0xFF;
                        decodeRaster[j + i * maxsize.width] = color[index];
                        col += ratio;
                    }
                }
            } else if (method == 0 && bits == 4) {
                // Load BMP with 4 bits/pixel uncompressed
                if (offset + (((((long)width + 7) >> 1) & ~3L) * height) > image.length) {
                    Logger2.log(Logger2.LEVEL_ERROR, "BMP pixel data truncated");
                    return null;
                }
                decodeRaster = new int[maxsize.width * maxsize.height];
                // Each byte holds two pixels, high nibble first; width 10 gives (17 >> 1) & ~3 = 8
                // bytes per row.
                lineBytes = (((width + 7) >> 1) & ~3);
                col = width >> 1;
                // Holds one fully unpacked source row so that every ratio-th pixel can be picked
                // from it.
                int[] output = new int[width];
                for (int i = 0; i < maxsize.height; i++) {
                    int p = offset + lineBytes * ((maxsize.height - 1) - i) * ratio;
                    for (int j = 0; j < col; j++) {
                        index = (int)image[p++] & 0xFF;
                        output[(j << 1)] = color[index >> 4];
                        output[(j << 1) + 1] = color[index & 0x0F];
                    }
                    // An odd width leaves its last pixel in the high nibble of one more byte.
                    if ((width & 1) != 0) {
                        index = (int)image[p] & 0xFF;
                        output[width - 1] = color[index >> 4];
                    }
                    for (int j = 0; j < maxsize.width; j++) {
                        decodeRaster[j + i * maxsize.width] = output[j * ratio];
                    }
                    int remain = p + (lineBytes - col);
                }
            } else if (method == 2 || method == 1) {
                // Load RLE compressed BMP file
                boolean bDone = false;
                decodeRaster = new int[maxsize.width * maxsize.height];
                // Collects one full-width decoded row, which is copied into the raster on an
                // end-of-line or delta escape.
                int[] line = new int[width];
                int lineColIndex = 0;
                // Decoding starts at the bottom source row, height - 1, and counts down toward 0.
                int lineNumber = height - 1;
                int pos = offset;
                int aBGR;
                int pr;
                int dx;
                int dy;
                while (!bDone) {
                    // Every step reads at least two bytes, so stopping here returns the raster
                    // decoded so far.
                    if (pos + 1 >= image.length) {
                        Logger2.log(Logger2.LEVEL_ERROR, "BMP data truncated");
                        break;
                    }
                    if (image[pos] != 0) {
                        // Encoded run: count byte followed by the color
                        a = 0xFF & (int)image[pos];
                        ++pos;
                        // RLE8 repeats one palette color a times; pixels beyond width are dropped.
                        if (method == 1) {
                            // RLE8
                            aBGR = color[0xFF & (int)image[pos]];
                            ++pos;
                            for (pr = a; pr > 0 && lineColIndex < width; --pr) {
                                line[lineColIndex] = aBGR;
                                ++lineColIndex;
                            }
                        } else {
                            // RLE4
                            lineBytes = 0xFF & (int)image[pos];
                            ++pos;
                            int highColor = color[lineBytes >> 4];
                            int lowColor = color[lineBytes & 0x0F];
                            for (pr = a; pr > 1; pr -= 2) {
                                if (lineColIndex < width) {
                                    line[lineColIndex] = highColor;
                                    ++lineColIndex;
                                }
                                if (lineColIndex < width) {
                                    line[lineColIndex] = lowColor;
                                    ++lineColIndex;
                                }
                            }
                            if (pr == 1) {
                                if (lineColIndex < width) {
                                    line[lineColIndex] = highColor;
                                    ++lineColIndex;
                                }
                            }
                        }
                    } else {
                        // A zero count byte is an escape, and the byte after it picks the command.
                        ++pos;
                        a = 0xFF & (int)image[pos];
                        bDone = true;
                        switch (a) {
                            case 0:
                                // End of line
                                if ((lineNumber & (ratio - 1)) == 0) {
                                    col = lineNumber / ratio;
                                    for (int i = 0; i < maxsize.width; ++i) {
                                        decodeRaster[i + col * maxsize.width] = line[i * ratio];
                                    }
                                }
                                ++pos;
                                lineColIndex = 0;
                                --lineNumber;
                                if (lineNumber >= 0) {
                                    bDone = false;
                                }
                                break;
                            case 1:
                                // End of bitmap
                                break;

                            // A delta needs two more bytes, dx then dy; with fewer left, decoding
                            // ends.
                            case 2:
                                // Delta: move right by dx and down by dy lines
                                if (pos + 2 >= image.length) {
                                    break;
                                }
                                ++pos;
                                dx = (int)image[pos];
                                dx = 0xFF & dx;
                                ++pos;
                                dy = (int)image[pos];
                                dy = 0xFF & dy;
                                ++pos;
                                Logger2.logIf(Logger2.LEVEL_ERROR, dy < 0, "error");
                                if (dy < 0) {
                                    dy = 0;
                                }
                                do {
                                    if (dy <= 0) {
                                        lineColIndex += dx;
                                        bDone = false;
                                        break;
                                    }
                                    if ((lineNumber & (ratio - 1)) == 0) {
                                        col = lineNumber / ratio;
                                        for (int i = 0; i < maxsize.width; ++i) {
                                            decodeRaster[i + col * maxsize.width] = line[i * ratio];
                                            line[i * ratio] = 0;
                                        }
                                    }
                                    --lineNumber;
                                    --dy;
                                } while (lineNumber >= 0);
                                break;

                            default:
                                // Absolute mode: a literal pixels follow
                                ++pos;
                                // a is the literal pixel count; RLE8 uses one index byte per pixel
                                // and RLE4 two nibbles per byte.
                                if (method == 1) {
                                    // RLE8
                                    for (; a > 0 && pos < image.length; --a) {
                                        dx = 0xFF & (int)image[pos];
                                        ++pos;
                                        if (lineColIndex < width) {
                                            line[lineColIndex] = color[dx];
                                            ++lineColIndex;
                                        }
                                    }
                                } else {
                                    // RLE4
                                    for (; a > 1 && pos < image.length; a -= 2) {
                                        col = 0xFF & (int)image[pos];
                                        ++pos;
                                        if (lineColIndex < width) {
                                            line[lineColIndex] = color[col >> 4];
                                            ++lineColIndex;
                                        }
                                        if (lineColIndex < width) {
                                            line[lineColIndex] = color[col & 0x0F];
                                            ++lineColIndex;
                                        }
                                    }
                                    if (a == 1) {
                                        if (lineColIndex < width && pos < image.length) {
                                            col = 0xFF & (int)image[pos];
                                            ++pos;
                                            line[lineColIndex] = color[col >> 4];
                                            ++lineColIndex;
                                        }
                                    }
                                }
                                // Literal runs end on an even byte position, so an odd pos skips
                                // one padding byte.
                                if ((pos & 1) != 0) {
                                    ++pos;
                                }
                                bDone = false;
                                continue;
                        }
                    }
                }
            } else {
                // Any other compression method or bit depth is not decoded.
                decodeRaster = null;
            }
        } else {
            // maxsize is left unchanged in this case.
            Logger2.log(Logger2.LEVEL_WARN, "getARGBfromBMP called with negative or null dimension");
            decodeRaster = new int[0];
        }
        return decodeRaster;
    }

    /*
     * Method removes all application extensions from a gif byte array.
     * It returns the size of the modified gif.
     *
     * @param image the gif byte array which should be smitten
     *
     * @return the new size of the modified bute array.
     */
    public static int removeGifApplicationExtension(byte[] image) {
        int ptr = 13; // 13 bytes in the header signature + logical screen descriptor
        // The array keeps its length. The return value is the count of leading bytes that hold the
        // stripped GIF, and the bytes after it are leftovers of the shifts.
        int neuePos = image.length; // == Size of image data in image byte array
        try {

            if (image[0] != 0x47 || image[1] != 0x49 || image[2] != 0x46) {
                Logger2.log(Logger2.LEVEL_ERROR, "removeApplicationExtensionBlockFromGIF not on a GIF file");
                return neuePos;
            }
            // add size of the global color table
            if ((image[ptr - 3] & 0x80) != 0) {
                // Byte 10 holds the packed flags. The high bit marks a global color table of 3 *
                // 2^(n+1) bytes, where n is the low 3 bits, so n = 7 gives 768 bytes.
                ptr += (1 << (((int)image[ptr - 3] & 7) + 1)) * 3;
            }

            // Ok, we've read the full header. Strip the application extensions from
            // the global color table.
            int ext = image[ptr];

            // Each extension begins with the introducer 0x21 and a label byte; the loop stops at
            // the first byte that is not an introducer.
            while (ext == 0x21) {
                ptr++;
                int tag = image[ptr];
                ptr++;
                if (tag == (byte)0xFF) {
                    // Application extension : remove it
                    int subLen = skipSubBlocks(image, ptr);
                    // Shifts everything after the block down over its introducer and label, so ptr
                    // - 2 then points at whatever followed the removed block.
                    System.arraycopy(image, ptr + subLen, image, ptr - 2, image.length - (ptr + subLen));
                    neuePos -= subLen + 2;
                    ptr -= 2;
                } else {
                    // Skip other extensions.
                    ptr += skipSubBlocks(image, ptr);
                }
                ext = image[ptr];
            }
            // all application extensions should have been skipped and we sould see the first image
            // descriptor
            Logger2.logIf(Logger2.LEVEL_ERROR, ext != 0x2C, "wrong GIF decoding");
        }
        catch (IndexOutOfBoundsException e) {
            // Running past the end of the array stops the scan, and the length computed so far is
            // returned.
            Logger2.logException(Logger2.LEVEL_ERROR, "wrong GIF decoding", e);

        }

        return neuePos;
    }

    // A unit in a sequence of sub-blocks begins with a byte indicating its size
    // (not counting the size byte itself).
    // A sub-block sequence is terminated by an empty subblock (essentially a
    // zero byte indicating a length of 0).
    private static int skipSubBlocks(byte[] array, int index) {
        boolean finished = false;
        int stringLength = 0;
        int tmpPtr = index;

        while (!finished) {
            // Sizes 3, then three data bytes, then 0 give a return of 5, which counts the
            // terminator.
            stringLength = 0xFF & (int)array[tmpPtr];
            tmpPtr += stringLength + 1;

            if (stringLength == 0) {
                finished = true;
            }

        }

        tmpPtr = tmpPtr - index;

        return tmpPtr;
    }
    // ------------------------------- End of ImageSizeReader class ------------------------------------
}
