package com.amazon.adapter.common.image;

import java.util.Locale;

/**
 * Pixel size and format name of an image file, as ImageUtils reads them.
 */
public class ImageInfo2 {
    private final int width;
    private final int height;
    private final String format;

    public ImageInfo2(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The format name as the image reader gives it, such as "png" or "JPEG". */
    public String getFormat() {
        return format;
    }

    /** The format name in lower case, the form resource formats are looked up by. */
    public String getExtension() {
        // Locale.ROOT lowercases "PNG" to "png" whatever the default locale is. A null format
        // gives null.
        return format == null ? null : format.toLowerCase(Locale.ROOT);
    }
}
