/*
 * Sums the content length of a paragraph: the document's node factory wraps a container in a node,
 * and this visitor is sent through it. Only three callbacks add to the running total. Text nodes
 * add their size, text-group labels add their length, and scrollable containers add their length
 * when their id is CONTENT. Every other callback does nothing, and all callbacks return false. The
 * total is an instance field that is never reset, so one visitor serves one measurement.
 */
package com.amazon.yj.container.util;

import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutAwareContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.B.d.e.elements.ResourceListHolder;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.book.document.model.span.Span;
import com.amazon.book.model.SectionItem;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.TextNode2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.visitor.Visitor;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;

public class ContentLengthVisitor implements Visitor {

    /**
     * Starts at 0 and only grows, so a second measureContent call on the same instance returns the
     * sum of both measurements.
     */
    private int contentLength = 0;
    /**
     * Supplies the node factory that wraps the container in measureContent.
     */
    private DocumentModel document;

    public ContentLengthVisitor(DocumentModel document) {
        this.document = document;
    }

    /**
     * Measure the paragraph container content
     * @param paragraphContainer, the container to be measured
     * @return the content length for the given paragraph
     */
    public int measureContent(Container2 paragraphContainer) {
        // The container is wrapped by the document's node factory before visiting, so the
        // visit runs on the resolved node rather than on the container passed in.
        this.document.getNodeFactory().createFromContainer(paragraphContainer).accept(this);
        // For example, if the traversal reaches a text node of size 12 and a label of length 5,
        // the result is 17.
        return this.contentLength;
    }

    /**
     * The reading-order, section, section-item and generic content-node callbacks from here
     * through visitElement(LayoutContainer) add nothing to the total.
     */
    @Override
    public boolean visitAnnotation(ReadingOrder container) {
        return false;
    }

    @Override
    public boolean canVisitSection(ReadingOrder container) {
        return false;
    }

    @Override
    public boolean visitBorder(Section container) {
        return false;
    }

    @Override
    public boolean canVisitBorder(Section container) {
        return false;
    }

    @Override
    public boolean visitLayout(SectionItem container) {
        return false;
    }

    @Override
    public boolean canVisitLayout(SectionItem container) {
        return false;
    }

    @Override
    public boolean visitElement(ContentNode container) {
        return false;
    }

    @Override
    public boolean canVisitElement(ContentNode container) {
        return false;
    }

    @Override
    public boolean visitElementChildren(ContentNode container) {
        return false;
    }

    @Override
    public boolean visitElementTail(ContentNode container) {
        return false;
    }

    @Override
    public boolean visitElement(LayoutContainer container) {
        return false;
    }

    @Override
    public boolean canVisitElement(LayoutContainer container) {
        return false;
    }

    @Override
    public boolean visitLink(ScrollableContainer container) {
        // Only scrollable containers whose id is CONTENT count; scrollable containers with any
        // other id add nothing.
        if (container.getContainerId() == ContentKind.CONTENT) {
            this.contentLength += container.getLength();
        }

        return false;
    }

    @Override
    public boolean canVisitLink(ScrollableContainer container) {
        return false;
    }

    @Override
    public boolean visitEventNode(Span container) {
        return false;
    }

    @Override
    public boolean canVisitEventNode(Span container) {
        return false;
    }

    @Override
    public boolean visitText(ButtonContainer container) {
        return false;
    }

    @Override
    public boolean canVisitText(ButtonContainer container) {
        return false;
    }

    @Override
    public boolean visitLabel(TextGroupContainer container) {
        // Unlike visitLink, label lengths count with no id check.
        this.contentLength += container.getLength();
        return false;
    }

    @Override
    public boolean canVisitLabel(TextGroupContainer container) {
        return false;
    }

    @Override
    public boolean visitGroup(ItemHolder container) {
        return false;
    }

    @Override
    public boolean canVisitGroup(ItemHolder container) {
        return false;
    }

    /**
     * The table, grid, box, row, cell, spacer, divider, header, footer, shape, mark and
     * resource-list callbacks below also add nothing to the total.
     */
    @Override
    public boolean visitTable(TextSpanContainer container) {
        return false;
    }

    @Override
    public boolean canVisitTable(TextSpanContainer container) {
        return false;
    }

    @Override
    public boolean visitGrid(FrameContainer container) {
        return false;
    }

    @Override
    public boolean canVisitGrid(FrameContainer container) {
        return false;
    }

    @Override
    public boolean visitBox(ListContainer container) {
        return false;
    }

    @Override
    public boolean canVisitBox(ListContainer container) {
        return false;
    }

    @Override
    public boolean visitRow(SlotContainer container) {
        return false;
    }

    @Override
    public boolean canVisitRow(SlotContainer container) {
        return false;
    }

    @Override
    public boolean visitCell(GridContainer container) {
        return false;
    }

    @Override
    public boolean canVisitCell(GridContainer container) {
        return false;
    }

    @Override
    public boolean visitSpacer(ImageContainer container) {
        return false;
    }

    @Override
    public boolean visitDivider(MarkerContainer container) {
        return false;
    }

    @Override
    public boolean visitHeader(ChoiceContainer container) {
        return false;
    }

    @Override
    public boolean canVisitHeader(ChoiceContainer container) {
        return false;
    }

    @Override
    public boolean visitFooter(ResourceGroupContainer container) {
        return false;
    }

    @Override
    public boolean canVisitFooter(ResourceGroupContainer container) {
        return false;
    }

    @Override
    public boolean visitShape(LayoutAwareContainer container) {
        return false;
    }

    @Override
    public boolean canVisitShape(LayoutAwareContainer container) {
        return false;
    }

    @Override
    public boolean visitTextNode(TextNode2 container) {
        // Text nodes add getSize(), not a length, to the same total.
        this.contentLength += container.getSize();
        return false;
    }

    @Override
    public boolean visitMark(ContainerNode container) {
        return false;
    }

    @Override
    public boolean canVisitMark(ContainerNode container) {
        return false;
    }

    @Override
    public boolean visitResourceList(ResourceListHolder container) {
        return false;
    }

    @Override
    public boolean canVisitResourceList(ResourceListHolder container) {
        return false;
    }
}
