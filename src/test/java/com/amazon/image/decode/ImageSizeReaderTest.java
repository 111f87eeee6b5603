/*
 * Checks that ImageSizeReader recognises GIF, JPEG and BMP bytes written by ImageIO, reports their
 * sizes, and decodes an indexed BMP scaled down to fit a limit.
 */
package com.amazon.image.decode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImageSizeReaderTest {

    private static byte[] write(BufferedImage image, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    @Test
    void readsTheSizeOfGifBmpAndJpegAndDecodesAnIndexedBmpScaledDown() throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_INDEXED);
        image.setRGB(0, 1, Color.RED.getRGB());
        image.setRGB(2, 3, Color.BLUE.getRGB());
        // readImageSize writes the size into this object, which is reused for each format.
        Dimension size = new Dimension();
        assertEquals(ImageSizeReader.TYPE_GIF, ImageSizeReader.readImageSize(write(image, "gif"), size));
        assertEquals(new Dimension(40, 30), size);
        // The JPEG case uses a separate 50 x 20 RGB image, so its size differs from the others.
        assertEquals(ImageSizeReader.TYPE_JPG,
                ImageSizeReader.readImageSize(write(new BufferedImage(50, 20, BufferedImage.TYPE_INT_RGB), "jpg"), size));
        assertEquals(new Dimension(50, 20), size);
        byte[] bmp = write(image, "bmp");
        assertEquals(ImageSizeReader.TYPE_BMP, ImageSizeReader.readImageSize(bmp, size));
        assertEquals(new Dimension(40, 30), size);

        // half the size fits the limit, so every second pixel of every second row is kept, from the
        // second row up
        Dimension max = new Dimension(20, 20);
        // max is both the limit and the result: it comes back holding the decoded size of 20 x 15.
        int[] pixels = ImageSizeReader.decodePixels(bmp, max);
        assertEquals(new Dimension(20, 15), max);
        assertEquals(20 * 15, pixels.length);
        // Red at (0, 1) is in the first kept row, at output (0, 0); blue at (2, 3) lands at column
        // 1 of output row 1, index 1 + 20.
        assertEquals(Color.RED.getRGB(), pixels[0]);
        assertEquals(Color.BLUE.getRGB(), pixels[1 + 20]);
    }
}
