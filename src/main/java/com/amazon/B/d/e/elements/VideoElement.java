/*
 * A video container holding a primary and a secondary Resource. The primary setter rejects null
 * through Lombok, while the secondary setter accepts it. Its visitor walk is gated by visitFooter:
 * accepted visitors walk the contents through ContentTraverser, and each input visitor then
 * answers canVisitFooter to build the result in input order. clear() leaves all state as it is.
 */
package com.amazon.B.d.e.elements;

import com.amazon.content.resource.Resource;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.visitor.ContentTraverser;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link BaseContainer} implementation for Video
 */
public class VideoElement extends BaseContainer implements ResourceGroupContainer {

	private Resource videoResource;
	private Resource secondaryVideoResource;

	public VideoElement() {
		videoResource = null;
	}

	@Override
	public Resource getPrimaryResource() {
		return videoResource;
	}
	
	@Override
	public void setPrimaryResource(final @NonNull Resource aVideoResource) {
		this.videoResource = aVideoResource;
	}
	
	@Override
	public ElementType2 getContainerType() {
		return ElementType2.VIDEO;
	}
	
	@Override
	public void clear() {
		
	}
	
	@Override
	public List<Boolean> filter(List<Visitor> aVisitors, VisitedRegistry aVisitorContext) {
		// Unlike the other filter methods, the parameters here carry no @NonNull, so a null
		// aVisitors fails at size() with NullPointerException.
		List<Visitor> headerAcceptedVisitors = new ArrayList<>(aVisitors.size());
		for(Visitor visitor : aVisitors){
			if(visitor.visitFooter(this)){
				headerAcceptedVisitors.add(visitor);
			}
		}
		ContentTraverser headerTraverser = new ContentTraverser(this, aVisitorContext);
		headerTraverser.traverse(headerAcceptedVisitors);
		
		List<Boolean> result = new ArrayList<Boolean>(aVisitors.size());
		for(Visitor visitor : aVisitors){
			// One Boolean per input visitor, in input order.
			result.add(visitor.canVisitFooter(this));
		}
		return result;						
 	}

	@Override
	public Resource getSecondaryResource() {
		return secondaryVideoResource;
	}

	@Override
	public void setSecondaryResource(final Resource aSecondaryResource) {
		this.secondaryVideoResource = aSecondaryResource;
	}
}
