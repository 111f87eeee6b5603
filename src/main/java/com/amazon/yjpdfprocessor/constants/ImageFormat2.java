package com.amazon.yjpdfprocessor.constants;

/**
 * The supported image types of the images
 */
public enum ImageFormat2 {
    /**
     * Enum names are the supported image format identifiers.
     */
    PNG,
    JPG,
    BMP
}
