package com.amazon.yj.constants;

/**
 * Constants for SVG processing.
 */
public class SvgConstants {
    
    // Private constructor to prevent instantiation
    private SvgConstants() {}
    
    // SVG Page Property Keys
    /**
     * Page property key for SVG raster inline processing.
     */
    public static final String DO_RASTER = "do-raster";
    
    /**
     * Page property key for SVG text content detection.
     */
    public static final String HAS_TEXT_CONTENT = "hasTextContent";
    
    /**
     * Page property key for SVG resource path.
     */
    public static final String SVG_RESOURCE_PATH = "svgResourcePath";
    
    // SVG Marker Strings
    /**
     * Marker string for added SVG boxes.
     */
    public static final String SVG_BOX_MARKER = "Amzn-Added-SVG-Box";
    
    // SVG CSS Properties
    /**
     * SVG width attribute name.
     */
    public static final String WIDTH_ATTR = "width";
    
    /**
     * SVG height attribute name.
     */
    public static final String HEIGHT_ATTR = "height";
}
