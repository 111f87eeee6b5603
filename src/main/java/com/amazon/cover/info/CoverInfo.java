/*
 * Carries the cover found by CoverExtractor: the image container, its resource and the resource's
 * absolute path, each set once in the constructor into final fields.
 */
package com.amazon.cover.info;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.content.resource.Resource;

/**
 * All information we need about a book cover for conversion
 */
public class CoverInfo {
    private final ImageContainer imageContainer;
    /**
     * The resource and path are public final fields and are also returned by getStyle and
     * getBasePath, so both ways of reading them give the same values.
     */
    public final Resource style;
    public final String basePath;

    private final Section sectionTemplate = null;
    private final ContentNode containerTemplate = null;

    public CoverInfo(ImageContainer imageContainer, Resource style, String basePath) {
        this.imageContainer = imageContainer;
        this.style = style;
        this.basePath = basePath;
    }

    public Section getSection() {
        return sectionTemplate;
    }

    public ContentNode getContainer() {
        return containerTemplate;
    }

    public ImageContainer getImageContainer() {
        return imageContainer;
    }

    public Resource getStyle() {
        return style;
    }

    public String getBasePath() {
        return basePath;
    }
}
