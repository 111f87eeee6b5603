/*
 * A named storyline node whose visitor walk depends on whether the VisitedRegistry has already
 * seen it. On the first encounter each visitor is offered visitElement, then the accepted visitors
 * walk the contents through ContentTraverser, and each visitor's visitElementChildren answer forms
 * the result. On later encounters canVisitElement and visitElementTail take their place. clear()
 * always throws.
 */
package com.amazon.B.d.e.elements;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.ResourceType;
import com.amazon.reflow.layout.exception.DocumentRuntimeException;
import com.amazon.document.model.visitor.ContentTraverser;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link BaseContainer} implementation for Story Line
 */
public final class StoryLineElement extends BaseContainer implements ContentNode {

	private final String name;
	
	public StoryLineElement(@NonNull final String aName) {
		name = aName;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public ElementType2 getContainerType() {
		return ElementType2.STORYLINE;
	}
	
	@Override
	public ResourceType getType() {
		return ResourceType.STORYLINE;
	}

	@Override
	public List<Boolean> filter(final @NonNull List<Visitor> aVisitors,
			final @NonNull VisitedRegistry aVisitorContext) {
		// Read once before the loop, so every visitor in this call takes the same branch even
		// though register runs inside the loop. With three visitors and an unseen element, all
		// three get visitElement and register is called three times.
		boolean isRegistered = aVisitorContext.isRegistered(this);
		List<Visitor> headerAcceptedVisitors = new ArrayList<>(aVisitors.size());
		for(Visitor visitor : aVisitors){
			boolean visitStatus;
			if(!isRegistered){
				visitStatus = visitor.visitElement(this);
				aVisitorContext.register(this);
			} else {
				visitStatus = visitor.canVisitElement(this);
			}
			if(visitStatus){
				headerAcceptedVisitors.add(visitor);
			}
		}
		// Only visitors that returned true above walk the contents.
		ContentTraverser headerTraverser = new ContentTraverser(this, aVisitorContext);
		headerTraverser.traverse(headerAcceptedVisitors);
		
		// One entry per input visitor in input order, rejected ones included, so callers can match
		// results to visitors by index.
		List<Boolean> result = new ArrayList<Boolean>(aVisitors.size());
		for(Visitor visitor : aVisitors){
			if(!isRegistered){
				result.add(visitor.visitElementChildren(this));
			} else {
				result.add(visitor.visitElementTail(this));
			}
		}
		return result;						
 	}

 	@Override
 	public void clear() {
 		// Always throws, so this element's content cannot be reset through clear().
 		throw new DocumentRuntimeException("Cannot call removeContentAndResetContainer() method on Story Line");
	}
}
