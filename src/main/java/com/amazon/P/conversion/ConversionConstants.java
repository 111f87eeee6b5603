package com.amazon.P.conversion;

public final class ConversionConstants {

    public static final String INPUT_FILE_NAME_KEY = "input-file-name";
    public static final String HTML_KEY = "html";
    public static final String ALT_TEXT_KEY = "alt-text";
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";
    public static final String ZOOM_FACTOR_KEY = "zoom-factor";
    public static final String VALIDATE_FOR_TRANSFORM_KEY = "validate-for-transform";

    /**
     * Raster output type
     */
    public static final String RASTER_IO_FORMAT_KEY = "raster-io-format";

    /**
     * Transparent color key.
     */
    public static final String TRANSPARENT_COLOR_KEY = "transparent_color";

    /**
     * maximum valid argb color value
     */
    public static final long MAX_COLOR_ARGB = 0xFFFFFF;
    /*
     * maximum valid rgb color value, i.e. white
     */
    public static final long MAX_COLOR_RGB = 0xFFFFFF;

    /**
     * maximum zoom to image dimension ratio that can be achieved
     */
    public static final double MAX_ZOOM_FACTOR = 2.5;

    /** Minimum allowed image width for layout */
    public static final int MIN_IMAGE_WIDTH = 6400;

    /** Maximum allowed image acreage for layout (and acceptable quality) */
    public static final int MAX_IMAGE_AREA = 640000;

    /** Default JPEG quality */
    public static final int JPEG_QUALITY = 75;

    /** Image width limit */
    public static final int MAX_IMAGE_WIDTH_SMALL = 1200;

    /** Image height limit */
    public static final int MAX_IMAGE_HEIGHT = 1600;

    /** Maximum allowed image scale factor */
    public static final double MAX_SCALE_FACTOR = 3.0;

    public static final int ELEMENT_NODE_TYPE = 1;
    public static final String SVG_ROOT_TAG = "svg:svg";
    public static final String SVG_PREFIX = "svg:";

    /**
     * All Constants are defined here. Instantiation of the class is not
     * allowed.
     */

    private ConversionConstants() {

    }

}
