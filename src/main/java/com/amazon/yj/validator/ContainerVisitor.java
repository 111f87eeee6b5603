/*
 * Walks the content tree as a Visitor and records where each attributed-text range of a container
 * sits, in the score table held by the ActivityContext given to the constructor. Every visit and
 * canVisit method returns true, so no node or subtree is skipped. The visit methods for containers
 * hand the node to collectStyleTargets. The other hooks (annotation, border, shape, footer, text
 * node, mark, event node, children and tail) record nothing. The score table is the only state
 * written, and because it belongs to the context, what this visitor writes stays there after the
 * walk.
 */
package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ImageContainer;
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
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.TextNode2;
import com.amazon.book.document.model.span.Span;
import com.amazon.document.model.visitor.Visitor;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.book.model.SectionItem;
import com.amazon.document.model.value.AttributedText;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.kfx.features.Pair;
import com.amazon.yj.layout.range.OffsetRange;

/**
 * Populates container tree
 * 
 */
public class ContainerVisitor implements Visitor {

    /**
     * Used only to reach the score table that collectStyleTargets fills; the visitor keeps no
     * other state of its own.
     */
    private final ActivityContext container;
	/**
	 * Create a builder using the container to record styles
	 * 
	 * @param builder
	 */
	public ContainerVisitor(final ActivityContext builder) {
		this.container = builder;
	} 
	
	@Override
	public boolean visitAnnotation(ReadingOrder readingOrder) {
		// Nothing is recorded for annotations; returning true, as every hook in this class does,
		// keeps the walk going.
		return true;
	}

	@Override
	public boolean canVisitSection(ReadingOrder section) {
		return true;
	}

	@Override
	public boolean visitBorder(Section section) {
	    return true;
	}

	@Override
	public boolean canVisitBorder(Section section) {
		return true;
	}

	@Override
	public boolean visitLayout(SectionItem content) {
	    // Collects from the container the section item holds, not from the item itself.
	    collectStyleTargets(content.getContainer());
	    return true;
	}

	@Override
	public boolean canVisitLayout(SectionItem content) {
		return true;
	}

	@Override
	public boolean visitElement(ContentNode container) {
	    // The ContentNode must also be a Container2, or this cast throws ClassCastException before
	    // anything is recorded.
	    collectStyleTargets((Container2)container);
		return true;
	}

	@Override
	public boolean canVisitElement(ContentNode container) {
		return true;
	}

	@Override
	public boolean visitElementChildren(ContentNode container) {
		// The children and tail hooks record nothing; a container is recorded only from its own
		// visit method.
		return true;
	}

	@Override
	public boolean visitElementTail(ContentNode container) {
		return true;
	}

	@Override
	public boolean visitElement(LayoutContainer element) {
	    collectStyleTargets((Container2)element);
		return true;
	}

	@Override
	public boolean canVisitElement(LayoutContainer element) {
		return true;
	}

	@Override
	public boolean visitShape(LayoutAwareContainer box) {
		return true;
	}

	@Override
	public boolean canVisitShape(LayoutAwareContainer box) {
		return true;
	}

	@Override
	public boolean visitLink(ScrollableContainer link) {
		collectStyleTargets((Container2)link);
		return true;
	}

	@Override
	public boolean canVisitLink(ScrollableContainer link) {
		return true;
	}

	@Override
	public boolean visitText(ButtonContainer text) {
		collectStyleTargets((Container2)text);
		return true;
	}

	@Override
	public boolean canVisitText(ButtonContainer text) {
		return true;
	}

	@Override
	public boolean visitLabel(TextGroupContainer label) {
        collectStyleTargets((Container2)label);
		return true;
	}

	@Override
	public boolean canVisitLabel(TextGroupContainer label) {
		return true;
	}

	@Override
	public boolean visitGroup(ItemHolder range) {
        collectStyleTargets((Container2)range);
		return true;
	}

	@Override
	public boolean canVisitGroup(ItemHolder range) {
		return true;
	}

	@Override
	public boolean visitTable(TextSpanContainer colgroup) {
        collectStyleTargets((Container2)colgroup);
		return true;
	}

	@Override
	public boolean canVisitTable(TextSpanContainer colgroup) {
		return true;
	}

	@Override
	public boolean visitGrid(FrameContainer frame) {
        collectStyleTargets((Container2)frame);
		return true;
	}

	@Override
	public boolean canVisitGrid(FrameContainer frame) {
		return true;
	}

	@Override
	public boolean visitBox(ListContainer box) {
	    collectStyleTargets((Container2)box);
		return true;
	}

	@Override
	public boolean canVisitBox(ListContainer box) {
		return true;
	}

	@Override
	public boolean visitRow(SlotContainer row) {
	    collectStyleTargets((Container2)row);
		return true;
	}

	@Override
	public boolean canVisitRow(SlotContainer row) {
		return true;
	}

	@Override
	public boolean visitCell(GridContainer cell) {
        collectStyleTargets((Container2)cell);
		return true;
	}

	@Override
	public boolean canVisitCell(GridContainer cell) {
		return true;
	}

	@Override
	public boolean visitSpacer(ImageContainer linebreak) {
        collectStyleTargets((Container2)linebreak);
		return true;
	}

	@Override
	public boolean visitFooter(ResourceGroupContainer grouping) {
		// Footers of type ResourceGroupContainer record nothing, unlike ResourceListHolder, which
		// is collected in visitResourceList.
		return true;
	}

	@Override
	public boolean canVisitFooter(ResourceGroupContainer grouping) {
		return true;
	}

	@Override
	public boolean visitDivider(MarkerContainer spacer) {
        collectStyleTargets((Container2)spacer);
		return true;
	}

	@Override
	public boolean visitTextNode(TextNode2 text) {
		// Text nodes, marks and event spans pass through without recording; only Container2
		// instances are collected below.
		return true;
	}

	@Override
	public boolean visitMark(ContainerNode mark) {
		return true;
	}

	@Override
	public boolean canVisitMark(ContainerNode mark) {
		return true;
	}

	@Override
	public boolean visitHeader(ChoiceContainer header) {
        collectStyleTargets((Container2)header);
		return true;
	}

	@Override
	public boolean canVisitHeader(ChoiceContainer header) {
		return true;
	}

	@Override
	public boolean visitEventNode(Span span) {
		return true;
	}

	@Override
	public boolean canVisitEventNode(Span span) {
		return true;
	}
	
	@Override
	public boolean visitResourceList(ResourceListHolder footer) {
	    collectStyleTargets((Container2)footer);
	    return true;
	}
	
	@Override
	public boolean canVisitResourceList(ResourceListHolder footer) {
		return true;
	}
	
    /**
     * @param container
     */
    private  void collectStyleTargets(Container2 container) {
        // collect value offsets
        AttributedText text = container.getAttributedText();
        
        // There is no attributed text to collect
        if (null == text) {
            // A container without attributed text simply contributes no entries; this is not
            // treated as an error.
            return;
        }
        
        // skip ranges with a negative offset
        for (OffsetRange range : text.getRanges()) {
    		// Example: ranges at offsets -1 and 7 give one entry, with the second range's value
    		// mapped to (container, 7).
    		if (range.getOffset() < 0) {
    			continue;
    		}
          
            // record offset value pair anchored on this target
    		Pair<Container2, Integer> pair = Pair.of(container, range.getOffset());
    		// Keyed by the range's value, so the table leads from each value back to the container
    		// and offset where it was found. What happens when two ranges share a value depends on
    		// the table's put.
    		this.container.getScoreTable().put(range.getValue(), pair);
        }        
    } 
}
