/*
 * Walks a section's page-template tree as a DefaultVisitor and appends an indented text dump to a
 * caller-supplied StringBuilder. Most visit hooks open a tag one level deeper, through
 * openContainer for containers or openSimpleContent for content nodes, and a paired close hook
 * lowers depth again, so every open must be matched by exactly one close. Container blocks pass
 * through registerOutput, which can drop a block identical to the last one written under the same
 * parent, while text lines, resource lists and poster images are appended directly. The section's
 * own page storyline, recorded by visitBorder, is neither opened nor closed.
 */
package com.amazon.yj.dump.page;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.reflow.layout.condition.ConditionKind;
import com.amazon.reflow.layout.condition.StoryLine;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.B.d.e.elements.LayoutAwareContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ResourceListHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.content.resource.Resource;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.TextNode2;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.yj.i.dump.DumpOptions;
import com.amazon.yj.i.dump.DumpText;
import com.amazon.yj.dump.style.StyleWriter;
import com.amazon.yj.container.util.StorylineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

/**
 * Visitor for n-level template structure.
 */
public class PageStructureVisitor extends DefaultVisitor {
    /**
     * Dump options read for duplicate removal and passed on to every DumpText and StyleWriter
     * call.
     */
    private final DumpOptions context;
    /**
     * Shared with the caller; hooks only append to it, nothing is removed.
     */
    private final StringBuilder output;
    /**
     * Current indent level, starting at the constructor's value; opens raise it and closes lower
     * it, one step per tag and one more for an added CL line.
     */
    private int depth;
    /**
     * Per parent container, a one-element list holding the block last written under it;
     * registerOutput compares against it and canVisitBorder empties it.
     */
    private final Map<Container2, List<StringBuilder>> renderedBuilders;
    /**
     * Page storyline of the current section, set by visitBorder and reset to null by
     * canVisitLayout; compared by identity.
     */
    private StoryLineHolder2 currentSection = null;

    public PageStructureVisitor(final DumpOptions context, final StringBuilder output,
                                final int depth) {
        this.context = context;
        this.output = output;
        this.depth = depth;
        renderedBuilders = new HashMap<>();
    }

    /**
     * Before output is rendered, it is checked against the output last
     * registered for the same parent to prevent repetition
     */
    private void registerOutput(final Container2 container, final StringBuilder newValue) {
        Container2 parent = container.getParent();

        // Example with duplicate removal on: siblings rendering A, A, B, A write A, drop the
        // second A, write B, then write the last A, since by then only B is on record.
        if (renderedBuilders.containsKey(parent)) {
            for (StringBuilder currentValue : renderedBuilders.get(parent)) {
                // StringBuilder does not override equals, so the built text is compared instead.
                if (currentValue.toString().equals(newValue.toString()) &&
                        context.getRemoveDuplicateSiblings()) {
                    // A dropped block leaves the record unchanged, and openContainer has already
                    // raised depth, so nesting stays balanced.
                    return;
                }
            }
        }
        // A fresh list replaces the old one, so only the latest block for a parent is ever
        // compared.
        List<StringBuilder> builders = new ArrayList<>();

        builders.add(newValue);
        output.append(newValue);

        // adjust list
        renderedBuilders.put(parent, builders);
    }

    /**
     * TEXT, IMAGE and HR types never count, whatever their id; any other container counts when its
     * id is EMPTY or CONTENT_LIST. The result depends only on type and id, so openContainer and
     * closeContainer agree on it.
     */
    private boolean isEmptyContainer(final Container2 container) {
        if (container.getContainerType() == ElementType2.TEXT
                || container.getContainerType() == ElementType2.IMAGE
                || container.getContainerType() == ElementType2.HR) {
            return false;
        } else if (container.getContainerId() == ContentKind.EMPTY ||
                container.getContainerId() == ContentKind.CONTENT_LIST) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the tag at depth+1, then the element dump and its properties one level deeper, then a
     * CL line at depth+2 for empty containers; closeContainer must be called once afterwards to
     * undo the one or two increments.
     */
    private void openContainer(final Container2 container, final String typeTag) {
        StringBuilder sb = new StringBuilder();

        // The return comes before depth changes, and closeContainer makes the same identity test,
        // so skipping stays balanced.
        if (container == currentSection) {
            return; // the section's storyline itself is not dumped
        }

        depth++;
        sb.append(DumpText.indentedLine(typeTag, depth));
        sb.append(DumpText.dumpElement(container, depth + 1, context));

        // The cast assumes ZOOM_TARGET and BOX containers are LayoutContainer instances; the
        // lower-cased layout type name is passed so formatLayout can add a layout:string line when
        // the map lacks a LAYOUT key.
        if (container.getContainerType() == ElementType2.ZOOM_TARGET ||
                container.getContainerType() == ElementType2.BOX
                ) {
            String typeLocalName = ((LayoutContainer) container).getLayoutType().name().toLowerCase();
            sb.append(StyleWriter.formatPropertiesWithLayout
                    (container.getDebugInfo(), depth + 1, context, true, typeLocalName));
        } else {
            sb.append(StyleWriter.formatProperties
                    (container.getDebugInfo(), depth + 1, context, true));
        }

        // add an empty CL tag for an empty container
        if (isEmptyContainer(container)) {
            // The second increment keeps the CL line nested under the tag; closeContainer repeats
            // it in reverse.
            depth++;
            sb.append(DumpText.indentedLine(TagConstants.CL_TAG, depth));
        }

        registerOutput(container, sb);
    }

    private void closeContainer(final Container2 container) {
        if (container == currentSection) {
            return; // the section's storyline itself is not dumped
        }
        depth--;

        // matches special empty block
        if (isEmptyContainer(container)) {
            depth--;
        }
    }

    // ======================

    @Override
    public boolean visitAnnotation(final ReadingOrder node) {
        return true;
    }

    @Override
    public boolean canVisitSection(final ReadingOrder node) {
        return false;
    }

    @Override
    public boolean visitBorder(final Section section) {
        // The SECTION line uses the current depth without raising it, matching canVisitBorder,
        // which does not lower it.
        output.append(DumpText.indentedLine(TagConstants.SECTION_TAG, depth));

        currentSection = StorylineUtils.getPageStoryline(section);

        return true;
    }

    @Override
    public boolean canVisitBorder(final Section section) {
        // Emptying the record means a block is never compared with one registered before this
        // call.
        outputsClear();

        return true;
    }

    private void outputsClear() {
        renderedBuilders.clear();
    }


    @Override
    public boolean visitLayout(final SectionItem section) {
        // Raises depth for the PT line and canVisitLayout lowers it once. Validate throws
        // IllegalArgumentException for any condition type other than CONDITION_ANCHOR, and a
        // container that is neither STORYLINE, BOX nor TEXT throws too.
        Container2 container = section.getContainer();

        depth++;
        output.append(DumpText.indentedLine(TagConstants.PT_TAG, depth));

        if (section.getAttachment() != null) {
            Validate.isTrue(section.getAttachment().getConditionType() == ConditionKind.CONDITION_ANCHOR);

            StoryLine condition = (StoryLine) section.getAttachment();

            // Produces, at the PT depth, a line such as "Condition :: CONDITION_ANCHOR : Operator
            // : " followed by the operator's text.
            String line = DumpText.indent(depth) +
                    TagConstants.CONDITION_TAG + " :: " + condition.getConditionType()
                            .name() + " : Operator : " + condition.getComparisonOperator().getOperator();

            line += DumpText.newline();

            output.append(line);
        }

        output.append(DumpText.dumpElement(section.getContainer(), depth + 1, context));

        // A STORYLINE container gets no block of its own here.
        if (container.getContainerId() == ContentKind.STORYLINE) {
            // don't do anything!
        } else if (container.getContainerType() == ElementType2.BOX) {
            openContainer(container, TagConstants.BC_TAG);
        } else if (container.getContainerType() == ElementType2.TEXT) {
            openContainer(container, TagConstants.TEXT_CL_TAG);
        } else {
            throw new IllegalArgumentException("Unexpected page template container type: " +
                    container.getContainerType());
        }

        return true;
    }

    @Override
    public boolean canVisitLayout(final SectionItem section) {
        // Undoes the depth++ from visitLayout and forgets the section storyline, so a container
        // with that identity is dumped again later.
        depth--;
        currentSection = null;

        return true;
    }


    // =============

    @Override
    public boolean visitElement(final ContentNode node) {
        // Opens an SL level; visitElementChildren and visitElementTail are the hooks that close
        // it, and canVisitElement for a ContentNode opens the same way.
        openSimpleContent(node);

        return true;
    }

    @Override
    public boolean visitElementChildren(final ContentNode node) {
        closeSimpleContent(node);

        return true;
    }

    @Override
    public boolean visitElement(final LayoutContainer container) {
        openContainer(container, TagConstants.BC_TAG);

        return true;
    }

    @Override
    public boolean canVisitElement(final LayoutContainer container) {
        closeContainer(container);

        return true;
    }

    @Override
    public boolean visitShape(final LayoutAwareContainer container) {
        openContainer(container, TagConstants.ZTC_TAG);

        return true;
    }

    @Override
    public boolean canVisitShape(final LayoutAwareContainer container) {
        closeContainer(container);
        return true;
    }

    @Override
    public boolean visitLink(final ScrollableContainer container) {
        // Maps the container id to a tag: CONTENT gives TEXT, CONTENT_LIST or EMPTY gives TEXT-CL,
        // STORYLINE writes nothing, and any other id throws UnsupportedOperationException.
        String typeTag;
        if (container.getContainerId() == ContentKind.CONTENT) {
            typeTag = TagConstants.TEXT_TAG;
        } else if (container.getContainerId() == ContentKind.CONTENT_LIST
                || container.getContainerId() == ContentKind.EMPTY) {
            typeTag = TagConstants.TEXT_CL_TAG;
        } else if (container.getContainerId() == ContentKind.STORYLINE) {
            return true;
        } else {
            throw new UnsupportedOperationException("Unsupported text container sub-type: " +
                    container.getContainerId());
        }
        openContainer(container, typeTag);

        return true;
    }

    @Override
    public boolean canVisitLink(final ScrollableContainer container) {
        closeContainer(container);

        return true;
    }

    @Override
    public boolean visitText(final ButtonContainer button) {
        openContainer(button, TagConstants.LIST_TAG);

        return true;
    }

    @Override
    public boolean canVisitText(final ButtonContainer button) {
        closeContainer(button);

        return true;
    }

    @Override
    public boolean visitTextNode(final TextNode2 node) {
        // Written straight to output one level below the open tag, so text lines bypass duplicate
        // removal.
        String line = DumpText.indent(depth + 1) + node.getText() + DumpText.newline();

        output.append(line);

        return true;
    }

    @Override
    public boolean visitLabel(final TextGroupContainer textGroup) {
        openContainer(textGroup, TagConstants.LIST_ITEM_TAG);

        return true;
    }

    @Override
    public boolean canVisitLabel(final TextGroupContainer textGroup) {
        closeContainer(textGroup);

        return true;
    }


    @Override
    public boolean visitSpacer(final ImageContainer image) {
        // Opened and closed at once, leaving depth where it was.
        openContainer(image, TagConstants.IMAGE_TAG);
        closeContainer(image);

        return true;
    }


    @Override
    public boolean visitDivider(final MarkerContainer containerNode) {
        openContainer(containerNode, TagConstants.HORIZONTAL_RULE_TAG);
        closeContainer(containerNode);

        return true;
    }

    // ======================================
    // SKIP

    @Override
    public boolean visitGroup(final ItemHolder header) {
        // The hooks from here through canVisitMark all answer false, except canVisitGroup, which
        // answers true.
        return false;
    }

    @Override
    public boolean canVisitGroup(final ItemHolder header) {
        // The table is skipped, not the rest of its storyline.
        return true;
    }

    @Override
    public boolean visitTable(final TextSpanContainer table) {
        return false;
    }

    @Override
    public boolean canVisitTable(final TextSpanContainer table) {
        return false;
    }

    @Override
    public boolean visitGrid(final FrameContainer grid) {
        return false;
    }

    @Override
    public boolean canVisitGrid(final FrameContainer grid) {
        return false;
    }

    @Override
    public boolean visitBox(final ListContainer list) {
        return false;
    }

    @Override
    public boolean canVisitBox(final ListContainer list) {
        return false;
    }

    @Override
    public boolean visitRow(final SlotContainer row) {
        return false;
    }

    @Override
    public boolean canVisitRow(final SlotContainer row) {
        return false;
    }

    @Override
    public boolean visitCell(final GridContainer cell) {
        return false;
    }

    @Override
    public boolean canVisitCell(final GridContainer cell) {
        return false;
    }

    @Override
    public boolean visitMark(final ContainerNode node) {
        return false;
    }

    @Override
    public boolean canVisitMark(final ContainerNode node) {
        return false;
    }

    @Override
    public boolean canVisitElement(final ContentNode node) {
        openSimpleContent(node);
        return true;
    }

    @Override
    public boolean visitElementTail(final ContentNode node) {
        closeSimpleContent(node);
        return true;
    }

    private void openSimpleContent(final ContentNode node) {
        // Raises depth once for SL and once more for a CL line when the node's id is CONTENT_LIST;
        // these lines go straight to output.
        output.append(DumpText.indentedLine(TagConstants.SL_TAG, ++depth));

        if (node.getContainerId() ==
                ContentKind.CONTENT_LIST) {

            output.append(DumpText.indentedLine(TagConstants.CL_TAG, ++depth));
        }
    }

    private void closeSimpleContent(final ContentNode node) {
        // Repeats the CONTENT_LIST test so the decrements match openSimpleContent's increments.
        depth--;

        if (node.getContainerId() ==
                ContentKind.CONTENT_LIST) {

            depth--;
        }
    }

    @Override
    public boolean visitFooter(final ResourceGroupContainer video) {

        // The VIDEO block goes through registerOutput, but the lines after it are appended
        // directly, so they are written even when that block is dropped as a duplicate.
        openContainer(video, TagConstants.VIDEO_TAG);

        output.append(DumpText.indent(depth + 1));
        output.append("VIDEO_RES");
        output.append(DumpText.newline());
        // With showLabel true the PROPERTIES label sits at depth+1 and entries at depth+2; a null
        // type adds no layout line, and the newline after it leaves a blank line.
        StringBuilder propMapString = StyleWriter.formatPropertiesWithLayout(video.getPrimaryResource().getProperties(), depth + 1, context, true, null);
        output.append(propMapString);
        output.append(DumpText.newline());
        //video poster image
        appendPosterImage(video.getSecondaryResource());
        return true;
    }

    @Override
    public boolean canVisitFooter(final ResourceGroupContainer video) {
        closeContainer(video);
        return true;
    }

    @Override
    public boolean visitResourceList(final ResourceListHolder container) {
        // Writes, below the AUDIO block, the main resource's properties, then the play and pause
        // lists, then the poster image, in that order.
        openContainer(container, TagConstants.AUDIO_TAG);
        output.append(DumpText.indent(depth + 1));
        output.append("AUDIO_RES");
        output.append(DumpText.newline());
        Resource audioResource = container.getPrimaryResource();
        List<Resource> playResources = container.getFirstResources();
        List<Resource> pauseResources = container.getSecondResources();
        StringBuilder propMapString = StyleWriter.formatPropertiesWithLayout(audioResource.getProperties(), depth + 1, context, true, null);
        output.append(propMapString);
        output.append(DumpText.newline());
        appendResourceList(FormatConstants.AUDIO_PLAY_RES, playResources);
        appendResourceList(FormatConstants.AUDIO_PAUSE_RES, pauseResources);
        //audio poster image
        appendPosterImage(container.getSecondaryResource());
        return true;
    }


    @Override
    public boolean canVisitResourceList(final ResourceListHolder audio) {
        closeContainer(audio);
        return true;
    }

    /*
     * appends the resource list for the audio
     * @param name, name of the resource
     * @param resourceList, resourceList for the audio asset
     */
    private void appendResourceList(String name, List<Resource> resourceList) {
        output.append(DumpText.indent(depth + 1));
        output.append(name);
        output.append(DumpText.newline());
        // Always reads indexes 0 to MAX_LIST_ITEMS - 1, so each list needs at least 11 entries or
        // get throws IndexOutOfBoundsException, and entries past the eleventh are not written.
        for (int i = 0; i < FormatConstants.MAX_LIST_ITEMS; i++) {
            StringBuilder resourceString = StyleWriter.formatPropertiesWithLayout((resourceList.get(i)).getProperties(), depth + 1, context, true, null);
            output.append(resourceString);
            output.append(DumpText.newline());
        }
    }

    /*
     * appends the poster image resource
     */
    private void appendPosterImage(Resource posterImage) {
        // The resource must be non-null, since its properties are read directly.
        output.append(DumpText.indent(depth + 1));
        output.append("POSTER_IMG_RES");
        output.append(DumpText.newline());
        StringBuilder propMapString = StyleWriter.formatPropertiesWithLayout(posterImage.getProperties(), depth + 1, context, true, null);
        output.append(propMapString);
        output.append(DumpText.newline());
    }
}
