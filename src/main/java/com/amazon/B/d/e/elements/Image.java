package com.amazon.B.d.e.elements;

import com.amazon.document.model.enums.ElementType2;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * Represents an image node that refers to an external image resource.
 */
public final class Image extends Container implements ImageContainer {

	// External image resources related to this document image
	private Resource imageResource;

	// The source node this image was made from
	private final NodeInfo nodeInfo = new NodeInfo();

	/**
	 * Default constructor of image node
	 */
	public Image() {
		super();
		this.imageResource = null;
	}

	@Override
	public Resource getResource() {

		return this.imageResource;
	}

	@Override
	public void setResource(@NonNull final Resource aImageResource) {

		this.imageResource = aImageResource;
	}

	@Override
	public NodeInfo getNodeInfo() {

		return this.nodeInfo;
	}

	@Override
	public ElementType2 getContainerType() {
		return ElementType2.IMAGE;
	}

	/**
	 * Each visitor is visited once as a spacer, with no children traversed; results keep the
	 * visitor order.
	 */
	@Override
	public List<Boolean> filter(@NonNull final List<Visitor> aVisitors, @NonNull final VisitedRegistry aVisitorContext) {
		final List<Boolean> results = new ArrayList<Boolean>(aVisitors.size());
		for (final Visitor visitor : aVisitors) {
			results.add(visitor.visitSpacer(this));
		}
		return results;
	}

	@Override
	public void clear(){

	}

}
