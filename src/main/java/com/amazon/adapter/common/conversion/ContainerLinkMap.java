/*
 * Records one link per source container to a target container plus a count, and follows chains of
 * those links to their final hop.
 */
package com.amazon.adapter.common.conversion;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.kfx.features.Pair;

import java.util.HashMap;

public class ContainerLinkMap {
	
	private HashMap<Container2, Pair<Container2, Integer> > links;
	
	public ContainerLinkMap() {
		links = new HashMap<Container2, Pair<Container2, Integer> >();
	}
	
	/**
	 * A second link from the same source replaces the first, because the map keeps one entry per
	 * key.
	 */
	public void addLink(Container2 sourcePage, Container2 targetPage, int count) {
		links.put(sourcePage, Pair.of(targetPage, count) );
	}
	
	// Follows the chain of links from sourcePage and returns the last one.
	public Pair<Container2, Integer> findLastLink(Container2 sourcePage) {
		Pair<Container2, Integer> target = null;
		Pair<Container2, Integer> res = links.get(sourcePage);
		// For links A to B and B to C, a lookup from A yields (B, n), then (C, m), then null, so
		// (C, m) is returned; a source with no link gives null.
		while( res != null ) {
			target = res;
			res = links.get(res.getFirst());
		}
		return target;
	}

}
