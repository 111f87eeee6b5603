/*
 * A table footer container whose visitor walk is gated by visitRow. Accepted visitors walk the
 * contents through ContentTraverser, and then canVisitRow is asked of every input visitor to build
 * the result in input order. clear() empties the children and sets the subtype straight back to
 * EMPTY.
 */
package com.amazon.B.d.e.elements;

import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.visitor.ContentTraverser;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ContainerElement} that represents a table footer
 */
public class TableFooterElement extends BaseContainer implements SlotContainer {
	
	@Override
	public ElementType2 getContainerType() {
		return ElementType2.TABLE_FOOTER;
	}

	@Override
	public void clear() {
		children.clear();
		// Bypasses setContainerSubType, which would throw on a return to EMPTY.
		containerSubType = ContentKind.EMPTY;
	}

	@Override
	public List<Boolean> filter(final @NonNull List<Visitor> aVisitors,
			final @NonNull VisitedRegistry aVisitorContext) {
		List<Visitor> headerAcceptedVisitors = new ArrayList<>(aVisitors.size());
		for(Visitor visitor : aVisitors){
			// A visitor returning false misses the traversal but still gets a result entry.
			if(visitor.visitRow(this)){
				headerAcceptedVisitors.add(visitor);
			}
		}
		ContentTraverser headerTraverser = new ContentTraverser(this, aVisitorContext);
		headerTraverser.traverse(headerAcceptedVisitors);
		
		List<Boolean> result = new ArrayList<Boolean>(aVisitors.size());
		for(Visitor visitor : aVisitors){
			// Entries match aVisitors index for index.
			result.add(visitor.canVisitRow(this));
		}
		return result;						
 	}
}
