/*
 * Lists the resource formats known by file extension, each tied to a ResourceCategory and, for
 * some, a MIME type. Lookup by extension scans the constants in declaration order and falls back
 * to UNSUPPORTED, whose MISC category marks an unrecognised file.
 */
package com.amazon.document.model.enums;

public enum ResourceFormat
{
    PNG("png", ResourceCategory.IMAGE), 
    JPG("jpg", ResourceCategory.IMAGE), 
    GIF("gif", ResourceCategory.IMAGE), 
    JPEGXR("jxr", ResourceCategory.IMAGE), 
    BMP("bmp", ResourceCategory.IMAGE), 
    PDF("pdf", ResourceCategory.PDF), 
    MP4("mp4", ResourceCategory.VIDEO, "video/mp4"),
    MP3("mp3", ResourceCategory.AUDIO, "audio/mp3"), 
    /**
     * WEBP is grouped under IMAGE here, matching its MIME type image/webp; code that switches on
     * category sees it as an image.
     */
    WEBP("webp", ResourceCategory.IMAGE, "image/webp"), 
    /**
     * JPEG and JPG are separate constants with the same category, so "jpeg" and "jpg" resolve to
     * different formats.
     */
    JPEG("jpeg", ResourceCategory.IMAGE), 
    TTF("ttf", ResourceCategory.FONT),
    OTF("otf", ResourceCategory.FONT),
    WOFF("woff", ResourceCategory.FONT),
    EOT("eot", ResourceCategory.FONT),
    DFONT("dfont", ResourceCategory.FONT),
    MANIFEST("manifest", ResourceCategory.MANIFEST),
    SVG("svg", ResourceCategory.SVG, "image/svg+xml"),
    /**
     * TIFF and TIF are likewise distinct constants that share the IMAGE category.
     */
    TIFF("tiff", ResourceCategory.IMAGE), 
    TIF("tif", ResourceCategory.IMAGE),
    /**
     * Returned for any extension that matches no other constant.
     */
    UNSUPPORTED("", ResourceCategory.MISC);
    
    private final String m_extension;
    private final ResourceCategory m_resourceCategory;
    /**
     * Null for formats built with the two-argument constructor; only MP4, MP3, WEBP and SVG carry
     * a MIME type.
     */
    private final String m_mimeType;
    
    private ResourceFormat(final String aExtension, final ResourceCategory aResourceCategory) {
        m_extension = aExtension;
        m_resourceCategory = aResourceCategory;
        m_mimeType = null;
    }
    
    private ResourceFormat(final String aExtension, final ResourceCategory aResourceCategory, final String aMimeType) {
        m_extension = aExtension;
        m_resourceCategory = aResourceCategory;
        m_mimeType = aMimeType;
    }

    // this method will get the format based on a given extension
    public static ResourceFormat getResourceFormatByExtension(final String aExtension) {
        // Case-insensitive, so "PNG" and "png" both give PNG; a null argument matches no constant
        // and yields UNSUPPORTED.
        for (final ResourceFormat resourceFormat : ResourceFormat.values()) {
            if (resourceFormat.getExtension().equalsIgnoreCase(aExtension)) {
                return resourceFormat;
            }
        }
        return UNSUPPORTED;
    }

    public ResourceCategory getResourceCategory() {
        return m_resourceCategory;
    }

    public String getExtension() {
        return m_extension;
    }

    /**
     * May return null; see the field.
     */
    public String getMime() {
        return m_mimeType;
    }
}
