/*
 * Turns an existing landmark cover page into the book's first section. run finds the cover page
 * container and records its image resource in coverTemplate through findCoverSection, so that call
 * must come before any method that reads coverTemplate. It then builds a new section that reuses
 * the first section's story line with an added full-width image. Position mappings move from the
 * old cover container to the new section, which replaces the old first section in the reading
 * order and is cached as the cover section; the remapper commit comes last.
 */
package com.amazon.adapter.epub.cover;

import com.amazon.adapter.common.callback2.ThrowingAction;
import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.style.IdGenerator;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.yj.optimiser.ContainerRemapper;
import com.amazon.yj.k.navigation.NavigationUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Builds the cover section from a landmark cover page: the cover image is placed in a new first
 * section that excludes the original cover container, with the user margins removed and the
 * image's aspect ratio fixed.
 */
public class LandmarkCoverBuilder implements ThrowingAction {

    private final ConversionContext                 builder;
    /**
     * Collects position remaps from the old cover container to the new section; they are committed
     * at the end of run.
     */
    private final ContainerRemapper                 sectionHelper;
    /**
     * Null until findCoverSection sets it from the cover container's primary resource.
     */
    private Resource                                coverTemplate;
    /**
     * The four user margin keys, removed from the cover container's style and set to -100 on the
     * new layout container.
     */
    private static final Set<PropertyKey> marginKeys = Collections.unmodifiableSet( new HashSet<PropertyKey>() {
        { 
            add(PropertyKey.USER_MARGIN_TOP_PERCENTAGE);
            add(PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE);
            add(PropertyKey.USER_MARGIN_LEFT_PERCENTAGE);
            add(PropertyKey.USER_MARGIN_RIGHT_PERCENTAGE);
        }
    });
    
    public LandmarkCoverBuilder (ConversionContext builder) {
        Validate.notNull(builder, "Document builder cannot be null");
        this.builder = builder;
        sectionHelper = new ContainerRemapper(builder.getDocumentHandle());
        coverTemplate = null;
    }

    /**
     * Replaces the first section of the reading order with a new cover section built from the landmark cover.
     */
    @Override
    public void run() throws CheckedLoggingException {
        final ReadingOrder readingOrder = builder.getOrder();
        final Section firstSection = builder.getOrder().getSections().get(0);
        final StoryLineHolder2 firstStoryline = StorylineUtils.getPageStoryline(firstSection);
        // The cast requires the landmark cover page to hold a story line; its first child is taken
        // as the cover container.
        final StoryLineHolder2 coverleaf = (StoryLineHolder2) NavigationUtils.findCoverPage(builder.getDocumentHandle());
        final Container2 coverLeafContainer = coverleaf.getStoryLine().getChildren2().get(0);
        final ContentNode coverSection = (ContentNode) this.findCoverSection(coverLeafContainer);
        // The new section reuses the first section's story line node and the style is changed
        // before the checks below, so a failed check leaves those changes in place.
        final Section otherSection = this.createExcludingSection(firstStoryline.getStoryLine(), coverLeafContainer);
        this.copyWithoutMargins(coverLeafContainer);
        builder.getDocumentHandle().getMetadata().setProperty(PropertyKey.COVER_IMAGE, builder.getValueFactory().createValueFromItem(this.coverTemplate));
        Validate.notNull(firstSection);
        // Requires the top ancestor of the cover container to be the first section's story line,
        // for example a single-child chain up to that story node.
        Validate.isTrue(firstStoryline.getStoryLine() == coverSection, String.format("Cover section should be "
                + "the first section in the YJ file with cover [cover section Page template Id : %s, firstSection Page template id : %s", 
                coverSection.getName(),firstStoryline.getStoryLine().getName()));
        final StoryLineHolder2 otherSectionStoryline = StorylineUtils.getPageStoryline(otherSection);
        
        // Remaps only when the cover container has a recorded position; the target is the new
        // section's page story line holder.
        if(this.sectionHelper.hasPosition(coverLeafContainer)){
            this.sectionHelper.remap(coverLeafContainer, otherSectionStoryline);
        }
        
        readingOrder.removeSection(firstSection);
        // Removing then inserting at index 0 keeps the section count unchanged while the new
        // section becomes first.
        readingOrder.insertSection(NumberUtils.INTEGER_ZERO, otherSection);
        builder.getContentFlags().setCoverSection(otherSection);
        sectionHelper.commit();
    }

    /**
     * Gives the container a registered copy of its style without the user margin properties.
     */
    public void copyWithoutMargins(Container2 coverShellContainer) {
        ViewSource coverStyle = coverShellContainer.getStyleSheet();
        if(coverStyle != null){
            coverStyle = ConversionUtils.styleWithGeneratedId(coverStyle, builder);
            for(PropertyKey key : marginKeys){
                // Only keys present in the descriptor are removed; a style with none still gets a
                // generated id and goes through the style cache. A container without a style is
                // left unchanged.
                if(coverStyle.getDescriptor().get(key) == null) {
                    continue;
                }
                coverStyle.getDescriptor().remove(key);
            }
            coverShellContainer.setStyle(builder.getStyleCacheManager().getCachedStyle(coverStyle));
        }
    }

    /**
     * Records the cover resource and returns the top-level ancestor of the given container.
     * Logs when the container is not a video container or an ancestor has more than one child.
     */
    public Container2 findCoverSection(Container2 coverShellContainer) throws CheckedLoggingException {
        // Both checks only log; processing continues, so a non-video container still reaches the
        // cast below.
        if(!ElementType2.VIDEO.equals((coverShellContainer.getContainerType()))) {
            LogUtil.log(MessageCode.YJ_ADAPTER_INVALID_LANDMARK_COVER);
        }
        final ResourceGroupContainer coverGroup = (ResourceGroupContainer) coverShellContainer;
        this.coverTemplate = coverGroup.getPrimaryResource();
        Container2 cursor = coverShellContainer;
        Container2 cursorParent = null;
        // Climbs to the root: for image, group and story nodes chained by parent links the story
        // node is returned, and every ancestor with two or more children logs once.
        while((cursorParent = cursor.getParent()) != null){
            cursor = cursorParent;
            if(cursor.getChildCount() > NumberUtils.INTEGER_ONE){
                LogUtil.log(MessageCode.YJ_ADAPTER_INVALID_COVER_SECTION);
            }
        }
        return cursor;
    }
    
    private Section createExcludingSection(ContentNode visible, Container2 includingContainer){
        final Container2 storyLineContainer = this.createBlankSection();
        visible.addChild(storyLineContainer);
        
        final PropertyValue2 layoutValue =  ConversionUtils.createIllustratedLayoutValue(builder.getDocumentHandle());
        // The original cover container and the new image get the same illustrated-layout value,
        // one as include and one as exclude, pairing the two.
        includingContainer.getProperties().put(PropertyKey.INCLUDE, layoutValue);
        storyLineContainer.getProperties().put(PropertyKey.EXCLUDE, layoutValue);
        
        final LayoutContainer layoutContainer = builder.getBookFactory().createLayoutContainer();
        layoutContainer.setStoryLine(visible);
        this.applyLayout(layoutContainer);
        
        final SectionItem sectionItem = builder.getBookFactory().createContainer(layoutContainer);
        final Section section = builder.getBookFactory().createSection("section-" + IdGenerator.generateId());
        section.addContent(sectionItem);
                
        return section;
    }

    private Container2 createBlankSection() {
        final ImageContainer imageContainer = builder.getBookFactory().createFeatureSet();
        imageContainer.setResource(this.coverTemplate);
        imageContainer.getProperties().put(PropertyKey.WIDTH, builder.getValueFactory().createMeasure(100d, UnitType.UNIT_PERCENT));
        return imageContainer;
    }

    private void applyLayout(final LayoutContainer layoutContainer) {
        this.applyAspectRatio(layoutContainer);
        // Negative margins on every key in marginKeys, plus disabled header and footer overlays,
        // mirror the fixed-layout settings in CoverSectionBuilder.
        final PropertyValue2 negativeMargin = builder.getValueFactory().createDoubleValue(-100d);
        for(PropertyKey key : marginKeys){
            layoutContainer.getProperties().put(key, negativeMargin);
        }
        final PropertyValue2 disabledOverlay = builder.getValueFactory().createStringValue("disabled");
        layoutContainer.getProperties().put(PropertyKey.HEADER_OVERLAY, disabledOverlay);
        layoutContainer.getProperties().put(PropertyKey.FOOTER_OVERLAY, disabledOverlay);
    }
    
    private void applyAspectRatio(final Container2 container) {
        // A 1200 by 1800 resource gives 1200.0 / 1800.0 = 0.6667; min and max are set to the same
        // value so the ratio is fixed. Both size properties must be present.
        double aspectRatio = Double.valueOf(this.coverTemplate.getProperties().get(PropertyKey.RESOURCE_WIDTH).getLong()) 
                / Double.valueOf(this.coverTemplate.getProperties().get(PropertyKey.RESOURCE_HEIGHT).getLong());
        final PropertyValue2 minAspectRatio = builder.getValueFactory().createDoubleValue(aspectRatio);
        container.getProperties().put(PropertyKey.MIN_ASPECT_RATIO, minAspectRatio);
        final PropertyValue2 maxAspectRatio = builder.getValueFactory().createDoubleValue(aspectRatio);
        container.getProperties().put(PropertyKey.MAX_ASPECT_RATIO, maxAspectRatio);
    }
}
