/*
 * A zoom target built on StoryContainer, adding only its element type and a visitor walk gated by
 * visitShape. Visitors that accept it walk the contents through ContentTraverser, and then every
 * input visitor answers canVisitShape, producing a result list in input order.
 */
package com.amazon.B.d.e.elements;

import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.visitor.ContentTraverser;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ContainerElement} implementation for ZoomTarget
 */
public final class ZoomTargetElement extends StoryContainer implements LayoutAwareContainer {
	
	public ZoomTargetElement() {
		
	}

	@Override
	public ElementType2 getContainerType() {
		return ElementType2.ZOOM_TARGET;
	}
	
	@Override
	public List<Boolean> filter(final @NonNull List<Visitor> aVisitors,
			final @NonNull VisitedRegistry aVisitorContext) {
		List<Visitor> headerAcceptedVisitors = new ArrayList<>(aVisitors.size());
		for(Visitor visitor : aVisitors){
			// A visitor that returns false skips the traversal but still gets a result entry.
			if(visitor.visitShape(this)){
				headerAcceptedVisitors.add(visitor);
			}
		}
		ContentTraverser headerTraverser = new ContentTraverser(this, aVisitorContext);
		headerTraverser.traverse(headerAcceptedVisitors);
		
		List<Boolean> result = new ArrayList<Boolean>(aVisitors.size());
		for(Visitor visitor : aVisitors){
			// Result entries line up with aVisitors by index.
			result.add(visitor.canVisitShape(this));
		}
		return result;						
 	}
	
}
