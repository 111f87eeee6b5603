/*
 * Replaces a converted book's cover with a given image file. run loads the image as a resource,
 * reusing the existing COVER_IMAGE resource object when there is one, and stores it as COVER_IMAGE
 * metadata. Unless the reader settings suppress the cover page, it then builds a new cover section
 * and swaps it in for the old first section when a cover page is found. It inserts the section at
 * the front of the reading order, adds a cover landmark anchor if none exists, and commits the
 * remapper as the final step.
 */
package com.amazon.adapter.epub.cover;

import com.amazon.adapter.common.callback2.ThrowingAction;
import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.document.model.enums.LandmarkType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.value.PropertyIterator;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.yj.k.navigation.NavigationUtils;
import com.amazon.yj.optimiser.ContainerRemapper;

import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * This task removes existing cover page section from the document and inserts the new cover page 
 * Also updates the PropertyKey.COVER_IMAGE with the new image file 
 */
public class CoverPageUpdater implements ThrowingAction {
    private final ConversionContext documentBuilder;
    private final String coverPath;
    /**
     * Built once per updater over the document handle; remap and replaceCoverSection are given it,
     * and run calls commit at the end.
     */
    private final ContainerRemapper resourceCache;


    /**
     * document builder and file name to be added as cover
     * @param documentBuilder the conversion context
     * @param coverName the file to be added as cover
     */
    public CoverPageUpdater(ConversionContext documentBuilder, String coverName) {
        Validate.notNull(documentBuilder, "Document builder cannot be null");
        Validate.notNull(coverName, "user added cover cannot be null");
        this.documentBuilder = documentBuilder;
        this.coverPath = coverName;

        resourceCache = new ContainerRemapper(this.documentBuilder.getDocumentHandle());
    }

    
    /**
     *  Replace existing cover image with the new cover
     *  If storyline is empty /no cover exists, add the new cover with anchor
     */
    @Override
    public void run() throws CheckedLoggingException {
        
        Resource coverImageResource = loadCoverSection();
        // Metadata is updated before the suppression check, so COVER_IMAGE points at the new image
        // even when no cover page section is built.
        documentBuilder.getDocumentHandle().getMetadata().put(PropertyKey.COVER_IMAGE, 
                documentBuilder.getDocumentHandle().getValueFactory().createValueFromItem(coverImageResource));
        
        // Returning here also skips ensureCoverPage and resourceCache.commit.
        if(documentBuilder.getReaderSettings().isCoverPageSuppressed()) {
            return;
        }
        CoverSectionBuilder csBuilder = new CoverSectionBuilder(documentBuilder, coverImageResource);
        Section coverImageSection = csBuilder.buildStorySection();
        
        ReadingOrder readingOrder = documentBuilder.getOrder();
        Container2 cover = NavigationUtils.findCoverPage(documentBuilder.getDocumentHandle());
        Section oldCover = null;
        // The old cover is taken to be the first section; with an empty reading order there is
        // nothing to remove.
        if(!documentBuilder.getOrder().getSections().isEmpty()) {
            oldCover = documentBuilder.getOrder().getSections().get(0);
        }

        if(cover != null) {
              // A cover found through navigation while the reading order is empty fails here with
              // an IllegalArgumentException.
              Validate.notNull(oldCover);
              StoryLineHolder2 oldCoverStoryline = StorylineUtils.getPageStoryline(oldCover);
              // This is an identity comparison: the first section's page storyline must be the
              // very object returned as the cover, or Validate throws with both ids in the
              // message.
              Validate.isTrue(oldCoverStoryline == cover, "Cover section should be the first section in the YJ file with cover " 
                              + "[cover section Page template Id : " 
                              + cover.getId() 
                              + ", firstSection Page template id : " 
                              + oldCoverStoryline.getId());
              StoryLineHolder2 coverStoryline = StorylineUtils.getPageStoryline(coverImageSection);
              // Remapping is requested only when the remapper reports a position for the old cover
              // container.
              if(resourceCache.hasPosition(cover)) {
                  resourceCache.remap(cover, coverStoryline);
              }
              csBuilder.replaceCoverSection(resourceCache, cover, coverStoryline);
              readingOrder.removeSection(oldCover);
        }
        boolean isCCFNonAdaptiveOrFixedLayout = documentBuilder.getReaderSettings().isCcfNonAdaptiveOrFixedLayout();
        boolean isExtendedMetadata = documentBuilder.getContentFlags().hasExtendedMetadata();
        // Fixed-layout or non-adaptive CCF books without extended metadata get a virtual panel on
        // the first content container of the new section.
        if(isCCFNonAdaptiveOrFixedLayout && !isExtendedMetadata) {
            ConversionUtils.enableVirtualPanel(coverImageSection.getContents().get(0).getContainer(), documentBuilder);
        }
            
        // The section is inserted at index 0 whether or not an old cover was removed, so a book
        // without a cover gains one as its first section.
        readingOrder.insertSection(0, coverImageSection);
        documentBuilder.getContentFlags().addSection(coverImageSection);
        
        ensureCoverPage();
        
        resourceCache.commit();
    }

    private Resource loadCoverSection() throws CheckedLoggingException {
        boolean generateMetatgadata = false;
        Resource firstImageResource = documentBuilder.getImageResourceFactory().loadResourceOrMissing(this.coverPath, generateMetatgadata);
        PropertyValue2 coverImage = documentBuilder.getDocumentHandle().getMetadata().get(PropertyKey.COVER_IMAGE);
        // With no cover in the metadata yet, the freshly loaded resource is used as it is.
        if(coverImage == null) {
            return firstImageResource;
        }
        
        // Reuse the existing cover resource, pointing it at the new image file.
        Resource coverImageResource = (Resource)coverImage.getReference();
        // Mutating the same object keeps every existing reference to the cover resource, while its
        // path, description and format now describe the new file; the description is also set to
        // the absolute path.
        coverImageResource.setDescription(firstImageResource.getAbsolutePath());
        coverImageResource.setAbsolutePath(firstImageResource.getAbsolutePath());
        coverImageResource.setFormat(firstImageResource.getFormat());
        // Properties of the new resource are copied over, replacing equal keys, and keys present
        // only on the old resource stay.
        PropertyIterator iterator = firstImageResource.getProperties().getEntryIterator();
        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            coverImageResource.getProperties().put((PropertyKey) entry.getKey(), (PropertyValue2) entry.getValue());
        }
        
        return coverImageResource;
    }

    /**
     * Find out cover page present in landmarks of nav document
     * if it does not exist, then create a new one
     */
    private void ensureCoverPage() {
        NavUnit coverPage = findCoverPage();
        if(coverPage == null) {
            CoverSectionBuilder.addCoverAnchor(documentBuilder);
        }
    }
    
    /**
     * Find out cover page present in landmarks of nav document
     * @return {@link NavUnit}
     *         null if cover page is not present
     */
    private NavUnit findCoverPage() {
        // Missing landmarks count as no cover page, which makes ensureCoverPage add an anchor.
        NavContainer landmarks = ConversionUtils.findLandmarks(documentBuilder.getDocumentHandle(), documentBuilder.getOrder(), documentBuilder);
        if(landmarks == null) {
            return null;
        }

        for(NavUnit navUnit : landmarks.getEntries()) {
            if(navUnit.getLandmarkType() == LandmarkType.COVER_PAGE) {
                return navUnit;
            }
        }
        return null;
    }
}
