/*
 * Represents a LIST block whose filter runs a two-pass visit. visitText decides which visitors
 * traverse the block's children through a ContentTraverser, and canVisitText supplies the returned
 * answers.
 */
package com.amazon.B.d.e.elements;

import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.visitor.ContentTraverser;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public final class ListBlock extends BaseContainer implements ButtonContainer {

	@Override
	public ElementType2 getContainerType() {
		return ElementType2.LIST;
	}

	@Override
	public void clear() {
		// Empties the child list and marks the subtype EMPTY, so the block reads as having no
		// content.
		children.clear();
		containerSubType = ContentKind.EMPTY;
	}

	@Override
	public List<Boolean> filter(@NonNull final List<Visitor> aVisitors, @NonNull final VisitedRegistry aVisitorContext) {
		final List<Boolean> results = new ArrayList<Boolean>(aVisitors.size());

		List<Visitor> visitors = new ArrayList<Visitor>(aVisitors.size());
		for (final Visitor visitor : aVisitors) {
			if (visitor.visitText(this)) {
				visitors.add(visitor);
			}
		}

		final ContentTraverser traverser = new ContentTraverser(this, aVisitorContext);
		traverser.traverse(visitors);

		// Results come from every input visitor, not only those that traversed. This keeps one
		// Boolean per entry of aVisitors, in the same order.
		visitors = new ArrayList<Visitor>(aVisitors.size());
		for (final Visitor visitor : aVisitors) {
			visitors.add(visitor);
		}
		for (final Visitor visitor : visitors) {
			results.add(visitor.canVisitText(this));
		}
		return results;
	}
}
