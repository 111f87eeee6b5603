/*
 * Represents a LIST_ITEM text container. filter admits visitors through visitLabel and lets only
 * those visitors traverse the item's content with a ContentTraverser. It then collects
 * canVisitLabel from every input visitor, in input order.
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

public class ListItem extends TextContainer implements TextGroupContainer {

	public ListItem() {
		super();
	}

	@Override
	public ElementType2 getContainerType() {
		return ElementType2.LIST_ITEM;
	}

	@Override
	public List<Boolean> filter(@NonNull final List<Visitor> aVisitors, @NonNull final VisitedRegistry aVisitorContext) {
		final List<Boolean> results = new ArrayList<Boolean>(aVisitors.size());

		List<Visitor> visitors = new ArrayList<Visitor>(aVisitors.size());
		for (final Visitor visitor : aVisitors) {
			if (visitor.visitLabel(this)) {
				visitors.add(visitor);
			}
		}

		// Only visitors whose visitLabel returned true go into the traversal. Rejected visitors
		// still get a canVisitLabel result below.
		final ContentTraverser traverser = new ContentTraverser(this, aVisitorContext);
		traverser.traverse(visitors);

		visitors = new ArrayList<Visitor>(aVisitors.size());
		for (final Visitor visitor : aVisitors) {
			visitors.add(visitor);
		}
		for (final Visitor visitor : visitors) {
			results.add(visitor.canVisitLabel(this));
		}
		return results;
	}

	@Override
	public void clear() {
		// Clears the inherited text buffer as well as the children before resetting the subtype,
		// unlike ListBlock, which has no text to drop.
		children.clear();
		text.clear();
		containerSubType = ContentKind.EMPTY;
	}
}
