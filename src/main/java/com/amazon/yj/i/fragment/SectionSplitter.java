package com.amazon.yj.i.fragment;

import com.amazon.adapter.epub2.RandomIdGenerator;
import com.amazon.style.IdGenerator;
import com.amazon.error.CheckedLoggingException;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.Section;
import com.amazon.reflow.layout.condition.ComparisonOperator;
import com.amazon.reflow.layout.condition.Condition;
import com.amazon.reflow.layout.condition.ConditionKind;
import com.amazon.reflow.layout.condition.StoryLine;
import com.amazon.book.model.SectionItem;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyIterator;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.container.util.ContainerCloner;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.style2.CellSpan;
import com.amazon.yj.render.context.RenderContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

/**
 * <code>SectionSplitter</code> splits a given section into one or more based on
 * the storyline breaks.
 * <ul>
 * <li>The mainflow storyline is split into multiple storylines using StorylineSplitter.
 * <li>If there is only one page template, a section is built for each storyline
 * using this page template; empty storylines are dropped.
 * <li>Otherwise, the page templates whose anchor lies on or before the last
 * container of a storyline are copied to the section of that storyline, and
 * the first pending page template that needs an anchor is anchored at the
 * last leaf position of that storyline.
 * </ul>
 */
public class SectionSplitter extends BaseFragmenter {

    /** The section. */
    private final Section section;

    /** The copied section keys. */
    private static final List<PropertyKey> copiedSectionKeys;

    /**
     * Contains the list of YJ section properties to copy
     */
    static {
        List<PropertyKey> tempList = new ArrayList<PropertyKey>();
        tempList.add(PropertyKey.SOURCE_HTML_NAME);

        // Only the source HTML name is copied onto every split section.
        copiedSectionKeys = Collections.unmodifiableList(tempList);
    }

    /**
     * Instantiates a new section splitter.
     *
     * @param section
     *            the section
     * @param context
     *            the context
     */
    public SectionSplitter(Section section, RenderContext context) {
        super(context);
        Validate.notNull(section, "Section cannot be null");
        this.section = section;
    }

    /**
     * Split the Section into one or more sections.
     *
     * @return the list
     *
     * @throws CheckedLoggingException
     *             the checked logging exception
     */
    public List<Section> splitSection() throws CheckedLoggingException {
        // Get the mainflow storyline of the section
        StoryLineHolder2 storylineHolder = StorylineUtils.getPageStoryline(section);
        Validate.notNull(storylineHolder, "Mainflow Storyline container missing in the Section");
        ContentNode containerStoryline = storylineHolder.getStoryLine();

        // Walk each and every storyline and split them up
        List<ContentNode> updatedStorylines = new StorylineSplitter(containerStoryline, context).buildStorylines();

        // Copy storyline properties
        for (ContentNode updatedStoryline : updatedStorylines) {
            // Each new storyline gets the content reference of the original.
            ContainerCloner.copyContentRef(containerStoryline, updatedStoryline);
        }

        // More than one item means multiple page templates alongside the storyline holder.
        if (section.getContents().size() > 1) {
            // Section has multiple page templates, split them up
            return splitByPageTemplates(storylineHolder, containerStoryline, updatedStorylines);
        } else {
            // Only one page template
            return splitSinglePageTemplate(storylineHolder, containerStoryline, updatedStorylines);
        }
    }

    /**
     * Split the section when there are multiple page templates.
     *
     * @param storylineHolder
     *            the storyline holder
     * @param containerStoryline
     *            the container storyline
     * @param updatedStorylines
     *            the updated storylines
     * @return the list
     */
    private List<Section> splitByPageTemplates(StoryLineHolder2 storylineHolder, ContentNode containerStoryline,
            List<ContentNode> updatedStorylines) {
        // Setup the list of page templates
        List<SectionItem> pageTemplates = section.getContents();

        // Initialize the index and store the template first
        int idx = 0;
        SectionItem pageTemplate = pageTemplates.get(idx);

        // List of new sections
        List<Section> newSectionList = new ArrayList<Section>();
        for (ContentNode updatedStoryline : updatedStorylines) {
            // Empty storylines have no last container and yield no section
            if (updatedStoryline.getChildCount() == 0) {
                continue;
            }
            // For page template, split per storyline..
            Section newSection = copySectionSettings(section);

            // The last container is needed to hook in the page templates
            int lastIndex = updatedStoryline.getChildCount() - 1;
            // Empty storylines were skipped above, so the storyline has at least one child here.
            Container2 endContainer = updatedStoryline.getChildren2().get(lastIndex);
            long endContainerIndex = ContainerUtils.getContainerIndex(endContainer);

            // Now search for all page templates that need to live here
            if (pageTemplate != null) {
                // Templates anchored on or before the storyline's last container move into this
                // section.
                while (getAnchorPosition(pageTemplate) <= endContainerIndex) {
                    newSection.addContent(copyPageTemplate(pageTemplate));
                    idx++;
                    // Stops one short of the list end, so the last item is never taken by this
                    // loop.
                    if (idx >= (pageTemplates.size() - 1)) {
                        pageTemplate = null;
                        break;
                    }
                    pageTemplate = pageTemplates.get(idx);
                }

                // Add the first pending page template that needs an anchor to this new section
                for (int i = idx; i < pageTemplates.size(); i++) {
                    SectionItem pageTemplateInside = pageTemplates.get(i);
                    // Only the first template needing an anchor is attached per section; templates
                    // with no condition or an EQUAL condition are skipped.
                    if (needsAnchor(pageTemplateInside)) {
                        // Copy the container
                        SectionItem newPageTemplate = copyPageTemplate(pageTemplateInside);

                        // Create a new anchor
                        String sid = "anchor-" + RandomIdGenerator.generateId();
                        ContainerAnchor anchor = (ContainerAnchor) context.getStyles().createAnnotation(sid, endContainer);

                        // Get the closest leaf position of that last container
                        CellSpan lastLeafCellspan = ContainerUtils.getLastLeafPosition(endContainer);

                        // Text content is anchored at the exact offset of its last leaf; any other
                        // element is anchored as a whole.
                        if (lastLeafCellspan.getElement().getContainerId() == ContentKind.CONTENT) {
                            // Is an content ref, anchor it at right position
                            anchor.setContainerAt((TextHolder) lastLeafCellspan.getElement(),
                                    lastLeafCellspan.getRow());
                        } else {
                            // Anchor at the container
                            anchor.setContainer(lastLeafCellspan.getElement());
                        }

                        // Create a condition on this anchor
                        Condition condition = context.getStyles().createComparisonStoryLine(ComparisonOperator.LESS_THAN_EQUAL, anchor);

                        // The new condition replaces the copied one, tying the template to this
                        // storyline's end.
                        newPageTemplate.setAttachment(condition);

                        // Add this page template
                        newSection.addContent(newPageTemplate);
                        break;
                    }
                }
            }

            // Add the new storyline
            Container2 newStorylineHolder = ContainerCloner.cloneContainer(storylineHolder, context.getYjDoc());
            SectionItem pageStoryline = context.getStyles().createContainer(newStorylineHolder);
            newSection.addContent(pageStoryline); // Set content

            // The cloned holder still refers to the original storyline until it is swapped for the
            // split one here.
            StorylineUtils.replaceStoryline(newSection, containerStoryline, updatedStoryline);

            newSectionList.add(newSection);
        }

        return newSectionList;
    }

    /**
     * Split the section when there is only a single page template.
     *
     * @param storylineHolder
     *            the storyline holder
     * @param containerStoryline
     *            the container storyline
     * @param updatedStorylines
     *            the updated storylines
     * @return the list
     */
    private List<Section> splitSinglePageTemplate(StoryLineHolder2 storylineHolder, ContentNode containerStoryline,
            List<ContentNode> updatedStorylines) {
        List<Section> newSectionList = new LinkedList<Section>();
        for (ContentNode updatedStoryline : updatedStorylines) {
            // For page template, split per storyline..
            StoryLineHolder2 newStorylineHolder = (StoryLineHolder2)
                ContainerCloner.cloneContainer(storylineHolder, context.getYjDoc());
            newStorylineHolder.setStoryLine(updatedStoryline);

            SectionItem pageStorylineItem = context.getStyles().createContainer(newStorylineHolder);
            if (isEmptyPageTemplate(pageStorylineItem)) {
                // An empty storyline yields no section, so split storylines with no children are
                // dropped.
                section.removeContent(pageStorylineItem);
                continue;
            }

            Section newSection = copySectionSettings(section);
            newSection.addContent(pageStorylineItem); // Set content

            newSectionList.add(newSection);
        }

        // Since there is only one page-template, remap single page template from source to split sections (if available)
        Validate.isTrue(section.getContents().size() == 1,
                "The below code is assumed to run for single page template use case");
        Container2 sourceContainer = section.getContents().get(0).getContainer();

        if (newSectionList.size() > 0) {
            Section newSection = newSectionList.get(0);
            Validate.isTrue(newSection.getContents().size() == 1,
                    "The returned section cannot have multiple page templates. For now the below code does not support it");
            Container2 newContainer = newSection.getContents().get(0).getContainer();
            // References to the original template now point at the first split section's template.
            context.getAccessor().remap(sourceContainer, newContainer);
        }

        return newSectionList;
    }

    /**
     * Checks if is empty page template.
     *
     * @param item
     *            the item
     * @return true, if is empty page template
     */
    private boolean isEmptyPageTemplate(SectionItem item) {
        Validate.isTrue(item.getContainer().getContainerId() == ContentKind.STORYLINE,
                "Page template container should be storyline cont");
        StoryLineHolder2 pageStorylineHolder = (StoryLineHolder2) item.getContainer();
        if (pageStorylineHolder.getStoryLine().getChildCount() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Gets the anchor position.
     *
     * @param pageTemplate
     *            the page template
     * @return the anchor position
     */
    private long getAnchorPosition(final SectionItem pageTemplate) {
        Condition condition = pageTemplate.getAttachment();
        Validate.notNull(condition, "Page template condition cannot be null");
        Validate.isTrue(condition.getConditionType().compareTo(ConditionKind.CONDITION_ANCHOR) == 0,
                "Condition should be type anchor");
        // Cast is valid only after the anchor-kind check above.
        StoryLine conditionAnchor = (StoryLine) condition;
        Container2 container = conditionAnchor.getOperand().getContainer();
        return ContainerUtils.getContainerIndex(container);
    }

    /**
     * Copy page template.
     *
     * @param pageTemplate
     *            the page template
     * @return the new page template
     */
    private SectionItem copyPageTemplate(SectionItem pageTemplate) {
        Container2 clonedPageTemplate =
            ContainerCloner.deepCloneContainer(pageTemplate.getContainer(), context.getYjDoc());
        SectionItem newPageTemplate = context.getStyles().createContainer(clonedPageTemplate);

        // Copy condition attached to page template too
        if (pageTemplate.getAttachment() != null) {
            // The condition object is shared with the original, not cloned.
            newPageTemplate.setAttachment(pageTemplate.getAttachment());
        }

        return newPageTemplate;
    }

    /**
     * Copy the common information that require to remain static across the
     * section.
     *
     * @param section
     *            the section
     * @return the section
     */
    private Section copySectionSettings(Section section) {
        // Each copy gets a fresh id; only whitelisted properties are carried over.
        String sectionId = "section-" + IdGenerator.generateId();
        Section copy = context.getStyles().createSection(sectionId);

        PropertyIterator sectionIter = section.getProperties().getEntryIterator();
        while (sectionIter.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<PropertyKey, PropertyValue2> prop = sectionIter.next();

            if (copiedSectionKeys.contains(prop.getKey())) {
                copy.getProperties().setProperty(prop.getKey(), prop.getValue());
            }
        }

        return copy;
    }

    /**
     * Need anchor.
     *
     * @param item
     *            the item
     * @return true, if successful
     */
    private boolean needsAnchor(SectionItem item) {
        Condition condition = item.getAttachment();
        if (condition == null) {
            return false;
        }
        Validate.isTrue(condition.getConditionType().compareTo(ConditionKind.CONDITION_ANCHOR) == 0,
                "Condition should be type anchor");

        StoryLine conditionAnchor = (StoryLine) condition;
        // EQUAL anchors are fixed positions and never get a new anchor.
        if (conditionAnchor.getComparisonOperator().compareTo(ComparisonOperator.EQUAL) == 0) {
            return false;
        }

        return true;
    }
}
