/*
 * Models a drawing element of type KVG that collects layout nodes as its shapes and takes part in
 * visitor filtering. filter works in two passes. First it asks each visitor visitHeader, and only
 * the visitors that answer true walk the drawing's children through a ContentTraverser. Then it
 * asks every original visitor canVisitHeader to build the results.
 */
package com.amazon.B.d.e.elements;

import com.amazon.book.layout.LayoutNode;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.visitor.ContentTraverser;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * Drawings contain nodes for drawing shapes.
 */
public final class Drawing extends BaseContainer implements ChoiceContainer {

	// renderable shapes
	private List<LayoutNode> shapes;

	public Drawing() {
		super();
		// Starts empty. addNode appends in call order, and getNodes returns this same list, so
		// callers see it directly and can change it.
		shapes = new ArrayList<LayoutNode>();
	}

	@Override
	public ElementType2 getContainerType() {
		return ElementType2.KVG;
	}


	@Override
	public List<Boolean> filter(@NonNull final List<Visitor> aVisitors, @NonNull final VisitedRegistry aVisitorContext) {
		final List<Boolean> results = new ArrayList<Boolean>(aVisitors.size());

		List<Visitor> visitors = new ArrayList<Visitor>(aVisitors.size());
		for (final Visitor visitor : aVisitors) {
			if (visitor.visitHeader(this)) {
				visitors.add(visitor);
			}
		}

		final ContentTraverser traverser = new ContentTraverser(this, aVisitorContext);
		traverser.traverse(visitors);

		// Rebuilt from the full input, so the results below hold one entry per original visitor in
		// input order. This includes visitors that visitHeader rejected.
		visitors = new ArrayList<Visitor>(aVisitors.size());
		for (final Visitor visitor : aVisitors) {
			visitors.add(visitor);
		}
		for (final Visitor visitor : visitors) {
			results.add(visitor.canVisitHeader(this));
		}
		return results;
	}

	@Override
	public void clear() {
		children.clear();
		containerSubType = ContentKind.EMPTY;
	}

	@Override
	public void addNode(@NonNull final LayoutNode aShape) {
		shapes.add(aShape);
	}

	@Override
	public List<LayoutNode> getNodes() {
		return shapes;
	}
}
