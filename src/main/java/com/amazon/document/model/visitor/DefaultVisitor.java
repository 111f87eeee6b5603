/*
 * Gives every Visitor method a fixed answer, so subclasses override only the node types they
 * handle. All methods return true except three: canVisitElement for a ContentNode, visitEventNode
 * and canVisitEventNode, which return false. No method reads its argument or any field.
 */
package com.amazon.document.model.visitor;

import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.ChoiceContainer;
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
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;

/**
 * Being abstract, this class can only be used through a subclass, even an empty one.
 */
public abstract class DefaultVisitor implements Visitor
{
    /**
     * Reading orders, sections and section items all pass by default; both methods of each of
     * these pairs answer true.
     */
    @Override
    public boolean visitAnnotation(ReadingOrder aReadingOrder)
    {
        return true;
    }

    @Override
    public boolean canVisitSection(ReadingOrder aReadingOrder)
    {
        return true;
    }

    @Override
    public boolean visitBorder(Section aPage)
    {
        return true;
    }

    @Override
    public boolean canVisitBorder(Section aPage)
    {
        return true;
    }

    @Override
    public boolean visitLayout(SectionItem aPageTemplate)
    {
        return true;
    }

    @Override
    public boolean canVisitLayout(SectionItem aPageTemplate)
    {
        return true;
    }

    @Override
    public boolean visitElement(ContentNode aLayoutElement)
    {
        return true;
    }

    @Override
    public boolean visitElementChildren(ContentNode aLayoutElement)
    {
        // Children and tail of a layout element both default to true, whatever canVisitElement
        // answers for the same node.
        return true;
    }

    /**
     * Unlike the LayoutContainer overload, this check answers false, so a subclass must override
     * it to get true for a ContentNode.
     */
    @Override
    public boolean canVisitElement(ContentNode aLayoutElement)
    {
        return false;
    }

    @Override
    public boolean visitElementTail(ContentNode aLayoutElement)
    {
        return true;
    }

    /**
     * Java picks between the two visitElement and canVisitElement overloads by the argument's
     * declared type, so the caller's static type decides whether the default answer is true or
     * false.
     */
    @Override
    public boolean visitElement(LayoutContainer aContainer)
    {
        return true;
    }

    @Override
    public boolean canVisitElement(LayoutContainer aContainer)
    {
        return true;
    }

    @Override
    public boolean visitLink(ScrollableContainer aClickableContainer)
    {
        return true;
    }

    @Override
    public boolean canVisitLink(ScrollableContainer aClickableContainer)
    {
        return true;
    }

    /**
     * Span handling is off by default: both event-node methods answer false, so a subclass must
     * override both to answer true for spans.
     */
    @Override
    public boolean visitEventNode(Span aEventNode)
    {
        return false;
    }

    @Override
    public boolean canVisitEventNode(Span aEventNode)
    {
        return false;
    }

    @Override
    public boolean visitText(ButtonContainer aTextContainer)
    {
        return true;
    }

    @Override
    public boolean canVisitText(ButtonContainer aTextContainer)
    {
        return true;
    }

    @Override
    public boolean visitLabel(TextGroupContainer aLabelContainer)
    {
        return true;
    }

    @Override
    public boolean canVisitLabel(TextGroupContainer textContainer)
    {
        return true;
    }

    @Override
    public boolean visitGroup(ItemHolder aGroupContainer)
    {
        return true;
    }

    @Override
    public boolean canVisitGroup(ItemHolder aGroupContainer)
    {
        return true;
    }

    @Override
    public boolean visitTable(TextSpanContainer aTableContainer)
    {
        return true;
    }

    @Override
    public boolean canVisitTable(TextSpanContainer tableContainer)
    {
        return true;
    }

    @Override
    public boolean visitCell(GridContainer aGridContainer)
    {
        return true;
    }

    @Override
    public boolean canVisitCell(GridContainer gridContainer)
    {
        return true;
    }

    /**
     * visitSpacer has no canVisit counterpart in the interface, and neither do visitDivider and
     * visitTextNode; each of these three answers true.
     */
    @Override
    public boolean visitSpacer(ImageContainer aImageContainer)
    {
        return true;
    }

    @Override
    public boolean visitTextNode(TextNode2 aTextNode)
    {
        return true;
    }

    @Override
    public boolean visitMark(ContainerNode aInlineElement)
    {
        return true;
    }

    @Override
    public boolean canVisitMark(ContainerNode aInlineElement)
    {
        return true;
    }

    @Override
    public boolean visitFooter(ResourceGroupContainer aResourceGroupContainer)
    {
        return true;
    }

    @Override
    public boolean canVisitFooter(ResourceGroupContainer aResourceGroupContainer)
    {
        return true;
    }

    @Override
    public boolean visitHeader(ChoiceContainer aResourceGroupContainer)
    {
        return true;
    }

    @Override
    public boolean canVisitHeader(ChoiceContainer aResourceGroupContainer)
    {
        return true;
    }

    @Override
    public boolean visitResourceList(ResourceListHolder aMediaGroupContainer)
    {
        return true;
    }

    @Override
    public boolean canVisitResourceList(ResourceListHolder aMediaGroupContainer)
    {
        return true;
    }

    @Override
    public boolean visitDivider(MarkerContainer aMarkerContainer)
    {
        return true;
    }

    /**
     * Box, row and grid pairs answer true for both the visit and the check, so overriding only one
     * method of a pair leaves the other answering true.
     */
    @Override
    public boolean visitBox(ListContainer aFlexContainer)
    {
        return true;
    }

    @Override
    public boolean canVisitBox(ListContainer aFlexContainer)
    {
        return true;
    }

    @Override
    public boolean visitRow(SlotContainer aSlottedContainer)
    {
        return true;
    }

    @Override
    public boolean canVisitRow(SlotContainer aSlottedContainer)
    {
        return true;
    }

    @Override
    public boolean visitGrid(FrameContainer aFramedContainer)
    {
        return true;
    }

    @Override
    public boolean canVisitGrid(FrameContainer frameContainer)
    {
        return true;
    }

    @Override
    public boolean visitShape(LayoutAwareContainer aShapedContainer)
    {
        return true;
    }

    @Override
    public boolean canVisitShape(LayoutAwareContainer aShapedContainer)
    {
        return true;
    }
}
