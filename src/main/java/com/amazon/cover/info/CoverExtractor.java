/*
 * Finds the document's cover page through NavigationUtils and checks the first node of its
 * storyline. When that node is an image, it returns a CoverInfo holding the image container, its
 * resource and the resource's absolute path. When there is no cover page, or the first node is a
 * video, it returns null.
 */
package com.amazon.cover.info;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.conversion.cli.ConversionDebug;
import com.amazon.yj.k.navigation.NavigationUtils;

import lombok.NonNull;

import org.apache.commons.lang3.Validate;

public class CoverExtractor {

    /**
     * Checks to see if the book has a cover.
     *
     * @return The cover info if the book has an image cover; otherwise null
     */
    public static CoverInfo extract(@NonNull DocumentModel yjDocument, @NonNull String yjBasePath) {

        Container2 coverPageTemplate = NavigationUtils.findCoverPage(yjDocument);
        // With no cover page the book has no cover, so callers get null rather than an exception.
        if (coverPageTemplate == null) {
            return null;
        }

        // Validate.isTrue throws IllegalArgumentException for a template that is not a box, so the
        // cast to StoryLineHolder2 below only runs on a box.
        Validate.isTrue(ElementType2.BOX == coverPageTemplate.getContainerType(),
                "Cover Page Template is not a Box container.");

        // first node of the cover page storyline
        Container2 firstNodeInSection =
                ((StoryLineHolder2) coverPageTemplate).getStoryLine().getChildren2().get(0);

        // A video cover is not an image cover, so it yields null before the image check below can
        // fail.
        if (ElementType2.VIDEO == firstNodeInSection.getContainerType()) {
            return null;
        }

        // A first node that is neither a video nor an image throws IllegalArgumentException here.
        Validate.isTrue(ElementType2.IMAGE == firstNodeInSection.getContainerType(),
                "Cover Section doesn't have image container in it");

        ImageContainer imageContainer = (ImageContainer) firstNodeInSection;

        Resource resourceOfCover = imageContainer.getResource();
        String coverImageAbsolutePath = resourceOfCover.getAbsolutePath();
        // The image file is only opened and read for logging when conversion debugging is on.
        if (ConversionDebug.isDebugEnabled()) {
            CoverUtil.logImageDetails(resourceOfCover, coverImageAbsolutePath, "COVER");
        }

        return new CoverInfo(imageContainer, resourceOfCover, coverImageAbsolutePath);
    }
}
