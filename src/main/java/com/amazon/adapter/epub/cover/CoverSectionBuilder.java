/*
 * Builds the single-image cover section and its cover-page landmark. buildStorySection nests an
 * image container for the given cover resource inside a new story node, places that in a layout
 * container sized by applyFixedLayout, and wraps it in a new section; the caller decides whether
 * to add that section to the reading order. addCoverAnchor works separately, from a section
 * already cached in the content flags, so it does nothing until a cover section has been set
 * there. replaceCoverSection moves a recorded position from one cover page container to another.
 */
package com.amazon.adapter.epub.cover;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.Section;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.document.model.enums.LandmarkType;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.style.IdGenerator;
import com.amazon.yj.optimiser.ContainerRemapper;

import java.util.List;

public class CoverSectionBuilder {
    
    /**
     * Supplies the book factory, value factory and reader settings used for every element created
     * here.
     */
    private ConversionContext builder;
    /**
     * Image resource shown on the cover; its width and height properties drive the layout sizing.
     */
    private Resource coverTemplate = null;
    
    public CoverSectionBuilder(ConversionContext builder, Resource coverTemplate){
        this.builder = builder;
        this.coverTemplate = coverTemplate;
    }

    public Section buildStorySection(){
        Container2 coverContainer = this.createCoverContainer();
        ContentNode coverNode = this.builder.getBookFactory().createResource("story-" + IdGenerator.generateId());
        coverNode.addChild(coverContainer);
        
        LayoutContainer layoutContainer = this.builder.getBookFactory().createLayoutContainer();
        layoutContainer.setStoryLine(coverNode);
        this.applyFixedLayout(layoutContainer);
        
        SectionItem sectionItem = this.builder.getBookFactory().createContainer(layoutContainer);
        Section coverSection = this.builder.getBookFactory().createSection("section-" + IdGenerator.generateId());
        coverSection.addContent(sectionItem);
        return coverSection;
    }

    /**
     * Scales the cover to fit; fixed-layout pages get the image aspect ratio without margins or
     * overlays, others get the image size as fixed width and height.
     */
    @SuppressWarnings("boxing")
    private void applyFixedLayout(LayoutContainer layoutContainer) {
        // Every cover is centred and scaled to fit, whatever the layout mode.
        layoutContainer.setLayoutType(PageLayout.SCALE_FIT);
        final PropertyValue2 fixedWidth = this.coverTemplate.getProperties().get(PropertyKey.RESOURCE_WIDTH);
        final PropertyValue2 fixedHeight = this.coverTemplate.getProperties().get(PropertyKey.RESOURCE_HEIGHT);
        final PropertyValue2 floatType = this.builder.getValueFactory().createStringValue("center");
        layoutContainer.getProperties().put(PropertyKey.FLOAT, floatType);
        if(this.builder.getReaderSettings().isFixedLayout()){
            // Width is cast to double before dividing so the ratio keeps its fraction: a 1600 by
            // 2400 cover gives 0.6667, where long division would give 0. Min and max ratio get the
            // same value, which pins the ratio.
            final double aspectRatio =  ((double) fixedWidth.getLong() / fixedHeight.getLong());
            final PropertyValue2 aspectRatioValue = this.builder.getValueFactory().createDoubleValue(aspectRatio);
            layoutContainer.getProperties().put(PropertyKey.MIN_ASPECT_RATIO, aspectRatioValue);
            layoutContainer.getProperties().put(PropertyKey.MAX_ASPECT_RATIO, aspectRatioValue);
            // All four user margins get -100 percent and both overlays are set to disabled, the
            // same settings LandmarkCoverBuilder applies to its cover layout.
            final PropertyValue2 negativeMargin = this.builder.getValueFactory().createDoubleValue(-100d);
            layoutContainer.getProperties().put(PropertyKey.USER_MARGIN_TOP_PERCENTAGE, negativeMargin);
            layoutContainer.getProperties().put(PropertyKey.USER_MARGIN_LEFT_PERCENTAGE, negativeMargin);
            layoutContainer.getProperties().put(PropertyKey.USER_MARGIN_RIGHT_PERCENTAGE, negativeMargin);
            layoutContainer.getProperties().put(PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE, negativeMargin);
            final PropertyValue2 disabledOverlay = this.builder.getValueFactory().createStringValue("disabled");
            layoutContainer.getProperties().put(PropertyKey.HEADER_OVERLAY, disabledOverlay);
            layoutContainer.getProperties().put(PropertyKey.FOOTER_OVERLAY, disabledOverlay);
        }
        else{
            // In reflowable mode a missing width or height is left unset instead of failing, so
            // the cover may get one fixed dimension or none.
            if (null != fixedWidth){
                layoutContainer.getProperties().put(PropertyKey.FIXED_WIDTH, fixedWidth);
            }
            if (null != fixedHeight){
                layoutContainer.getProperties().put(PropertyKey.FIXED_HEIGHT, fixedHeight);
            }
        }
    }

    public void replaceCoverSection(ContainerRemapper sectionHelper, Container2 coverleafContainer, StoryLineHolder2 otherSection){
        // Both arguments are cast to layout containers and the first child of each story line is
        // taken as the cover page; the remap happens only when the original already has a recorded
        // position, otherwise the call changes nothing.
        final Container2 originalCoverPageContainer = ((LayoutContainer) coverleafContainer).getStoryLine().getChildren2().get(0);
        if(sectionHelper.hasPosition(originalCoverPageContainer)){
            final Container2 newCoverPageContainer = ((LayoutContainer) otherSection).getStoryLine().getChildren2().get(0);
            sectionHelper.remap(originalCoverPageContainer, newCoverPageContainer);
        }
    }

    private Container2 createCoverContainer() {
        final ImageContainer imageContainer = builder.getBookFactory().createFeatureSet();
        imageContainer.setResource(this.coverTemplate);
        return imageContainer;
    }

    /*
     * Adds a cover-page landmark pointing at the cached cover section, creating the landmark
     * container when none exists.
     */
    public static void addCoverAnchor( final ConversionContext builder) {
        // No cached cover section, as in the dual-cover path of ImageCoverHandler, means no
        // landmark is added.
        final Section section = builder.getContentFlags().getCoverSection();
        if (null == section) {
            return;
        }
        // Reuses an existing landmark container so the cover entry sits beside the other
        // landmarks; a new one is created only when none is found.
        NavContainer container = ConversionUtils.findLandmarks(builder.getDocumentHandle(), builder.getOrder(), builder);
        if (null == container) {
            container = ConversionUtils.createLandmarks(builder.getDocumentHandle(), builder.getOrder(), builder);
        }
        final NavUnit navUnit = builder.getBookFactory().getStyleSheet();

        // The anchor id gets a generated suffix, but the nav unit label is always the fixed
        // cover-nav-unit, so a second call adds a unit with the same label.
        final String id = "cover-anchor" + IdGenerator.generateId();

        final List contents = section.getContents();

        // The anchor targets the container of the section's first content item, which for sections
        // from buildStorySection is the cover layout container.
        navUnit.setAnchor(builder.getBookFactory().createAnnotation(id, ((SectionItem) contents.get(0)).getContainer()));
        navUnit.setLabel("cover-nav-unit");

        navUnit.setLandmark(LandmarkType.COVER_PAGE);
        container.addEntry(navUnit);

    }
}
