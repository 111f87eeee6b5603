/*
 * Draws a white square SIZE pixels on a side and writes it to the file as JPEG; a failed write is
 * raised as a CheckedLoggingException naming the file.
 */
package com.amazon.image.util;

import com.amazon.error.CheckedLoggingException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Writes a plain white JPEG image, which stands in for an image that cannot be had.
 */
public class BlankImageCreator {

    private static final int SIZE = 100;

    public static void create(File file) throws CheckedLoggingException {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, SIZE, SIZE);
        g.dispose();
        try {
            // ImageIO.write returns false instead of throwing when no writer handles the format,
            // so that case becomes an IOException and goes through the same catch.
            if (!ImageIO.write(image, "jpg", file)) {
                throw new IOException("no JPEG writer");
            }
        } catch (IOException e) {
            throw new CheckedLoggingException("Cannot write the blank image " + file, e);
        }
    }
}
