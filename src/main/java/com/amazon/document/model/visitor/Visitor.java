/*
 * Callback set for traversals over reading orders, sections, section items, layout elements,
 * containers, spans and nodes. Most node types get a pair of methods, a canVisit check and a visit
 * method, both returning boolean. Spacers, dividers and text nodes have only a visit method.
 * Traversers drop a visitor from later siblings when filter reports false for it, and
 * DefaultVisitor supplies a fixed answer for every method.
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

public interface Visitor
{
    /**
     * The ReadingOrder pair is named visitAnnotation and canVisitSection, and the Section pair is
     * named visitBorder and canVisitBorder; match these pairs by parameter type, not by name.
     */
    boolean visitAnnotation(ReadingOrder aReadingOrder);
    boolean canVisitSection(ReadingOrder aReadingOrder);

    boolean visitBorder(Section aPage);
    boolean canVisitBorder(Section aPage);

    boolean visitLayout(SectionItem aPageTemplate);
    boolean canVisitLayout(SectionItem aPageTemplate);

    /**
     * ContentNode has four callbacks: the check, the node itself, its children and its tail;
     * DefaultVisitor answers false only to the check.
     */
    boolean visitElement(ContentNode aLayoutElement);
    boolean canVisitElement(ContentNode aLayoutElement);
    boolean visitElementChildren(ContentNode aLayoutElement);
    boolean visitElementTail(ContentNode aLayoutElement);

    /**
     * visitElement and canVisitElement are overloaded for ContentNode and LayoutContainer, and
     * Java resolves each call by the argument's declared type.
     */
    boolean visitElement(LayoutContainer aContainer);
    boolean canVisitElement(LayoutContainer aContainer);

    boolean visitLink(ScrollableContainer aClickableContainer);
    boolean canVisitLink(ScrollableContainer aClickableContainer);

    /**
     * Spans reached by ContentTraverser's style walk go through span.filter; DefaultVisitor
     * answers false to both span methods.
     */
    boolean visitEventNode(Span aEventNode);
    boolean canVisitEventNode(Span aEventNode);

    boolean visitText(ButtonContainer aTextContainer);
    boolean canVisitText(ButtonContainer aTextContainer);

    boolean visitLabel(TextGroupContainer aLabelContainer);
    boolean canVisitLabel(TextGroupContainer textContainer);

    boolean visitGroup(ItemHolder aGroupContainer);
    boolean canVisitGroup(ItemHolder aGroupContainer);

    boolean visitTable(TextSpanContainer aTableContainer);
    boolean canVisitTable(TextSpanContainer tableContainer);

    boolean visitGrid(FrameContainer aFramedContainer);
    boolean canVisitGrid(FrameContainer frameContainer);

    boolean visitBox(ListContainer aFlexContainer);
    boolean canVisitBox(ListContainer aFlexContainer);

    boolean visitRow(SlotContainer aSlottedContainer);
    boolean canVisitRow(SlotContainer aSlottedContainer);

    boolean visitCell(GridContainer aGridContainer);
    boolean canVisitCell(GridContainer gridContainer);

    /**
     * Only the visit form exists for ImageContainer, MarkerContainer and TextNode2.
     */
    boolean visitSpacer(ImageContainer aImageContainer);

    boolean visitDivider(MarkerContainer aMarkerContainer);

    boolean visitHeader(ChoiceContainer aResourceGroupContainer);
    boolean canVisitHeader(ChoiceContainer aResourceGroupContainer);

    boolean visitFooter(ResourceGroupContainer aResourceGroupContainer);
    boolean canVisitFooter(ResourceGroupContainer aResourceGroupContainer);

    boolean visitShape(LayoutAwareContainer aShapedContainer);
    boolean canVisitShape(LayoutAwareContainer aShapedContainer);

    boolean visitTextNode(TextNode2 aTextNode);

    boolean visitMark(ContainerNode aInlineElement);
    boolean canVisitMark(ContainerNode aInlineElement);

    boolean visitResourceList(ResourceListHolder aMediaGroupContainer);
    boolean canVisitResourceList(ResourceListHolder aMediaGroupContainer);
}
