package com.amazon.yj.optimiser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.content.nav.NavUnit;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.LinkType;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.k.navigation.NavItemCollector;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.view.style.ContainerRange;

/**
 * The remapper maintains the old to new container mapping for 
 * replacements made on a document model.
 * 
 * Replaced containers are recorded with their mapping, and the internal
 * positions of the document are reapplied through that mapping on commit.
 * 
 *
 */
public class ContainerRemapper {

	/**
	 * Holds every internal-position anchor's container and offset as an empty range, so remaps can
	 * be limited to containers that carry a position.
	 */
	private DocumentModel document;
	private ContainerMapping positionMap;
	private List<NavUnit> containers;
	/**
	 * Replacements are buffered here and reach positionMap only on commit(). A second addMapping
	 * with an equal original range overwrites the earlier one.
	 */
	private HashMap<ContainerRange, ContainerRange> replacements;
	
	/**
	 * ContainerRemapper constructor.
	 * 
	 * @param doc document to be optimised.
	 */
	public ContainerRemapper(final DocumentModel doc) {
		Validate.notNull(doc, "Input Document cannot be null");
		this.document = doc;
		this.positionMap = new ContainerMapping();
		this.replacements = new HashMap<ContainerRange, ContainerRange>();
		
		// This must run before any remap, because addMapping ignores containers that were not
		// seeded here.
		rebuildPositions();
	}
	
	private void rebuildPositions() {
		// Document anchors are seeded first and navigation anchors second. Both add only
		// INTERNAL_POSITION anchors, so one container may be seeded more than once.
		for (Anchor anchor : document.getAnchors()) {
			if (anchor.getPosition() == LinkType.INTERNAL_POSITION) {
				ContainerAnchor pAnchor = (ContainerAnchor)anchor;
				this.positionMap.addEmptyRange(
					pAnchor.getContainer(), pAnchor.getOffset());
			}
		}
		
		containers = NavItemCollector.collectAllNavItems(this.document);
		for (NavUnit nu : containers) {
			
			Anchor anchor = nu.getAnchor();
			if (anchor.getPosition() != LinkType.INTERNAL_POSITION) {
				continue;
			}
			
			ContainerAnchor pAnchor = (ContainerAnchor)anchor;
			this.positionMap.addEmptyRange(
				pAnchor.getContainer(), pAnchor.getOffset());
		}
	}
	
	/**
	 * Applies mapping and repositions the container positions in the document.
	 */
	public void commit() {
		// First populate the mapping for target as per replacements
		for (Map.Entry<ContainerRange, ContainerRange> replacement : replacements.entrySet()) {
			// Mappings are applied in HashMap order, so chained replacements must not depend on
			// the order they were added.
			this.positionMap.putMapping(replacement.getKey(), replacement.getValue());
		}
		
		// Now reapply the position.
		LayoutApplier.applyPositions(document, this.positionMap);
	}
	
	/**
	 * Returns positions mapped by container.
	 * 
	 * @param container to find the position.
	 * @return list of positions under container.
	 */
	public List<Integer> getPositions(final Container2 container) {
		return this.positionMap.indicesOf(container);
	}
	
	/**
	 * Translates a container from old container object to new container.
	 * 
	 * @param oldContainer old container
	 * @param newContainer new container
	 */
	public void remap(final Container2 oldContainer, final Container2 newContainer) {
		Validate.notNull(oldContainer, "Old container object cannot be null");
		Validate.notNull(newContainer, "New container object cannot be null");
		
		// A container with no recorded position needs no mapping, and the call is silently
		// ignored.
		if (!this.positionMap.containsContainer(oldContainer)) {
			return;
		}
		
		// Content containers map their whole text length
		int len = 0;
		// Only CONTENT containers span their text length. For example, a 12-character holder maps
		// range [0,12) to offset 0 of the new container, while all other containers map a
		// zero-length range.
		if (oldContainer.getContainerId() == ContentKind.CONTENT) {
			len = ((TextHolder)oldContainer).getLength();	
		}
		
		addMapping(oldContainer, 0, len, newContainer, 0);
	}
	
	/**
	 * Adds mapping for old to new container for a range of positions.
	 * @param oldContainer old container
	 * @param oldOffset start offset under old container
	 * @param oldLen old length of replaced content
	 * @param newContainer new container
	 * @param newOffset start offset under new container
	 */
	public void addMapping(final Container2 oldContainer, 
						   final int oldOffset,
						   final int oldLen,	
						   final Container2 newContainer,
						   final int newOffset) {
		Validate.notNull(oldContainer, "Old container object cannot be null");
		Validate.notNull(newContainer, "New container object cannot be null");
		
		if (!this.positionMap.containsContainer(oldContainer)) {
			return;
		}
		
		ContainerRange originalRange =
				new ContainerRange(oldContainer, oldOffset, oldLen);
		
		// The target range has length 0 and only anchors a start offset, so offsets inside the old
		// range collapse onto newOffset during resolution.
		ContainerRange alternateRange = 
				new ContainerRange(newContainer, newOffset, 0);
		
		this.replacements.put(originalRange, alternateRange);
	}
	
	/**
	 * Checks if a container is remapped (i.e. refers to a new container.)
	 * @param container to be checked.
	 * @return true if remapped; false otherwise.
	 */
	public boolean isRemapped(final Container2 container) {
		// This is a linear scan over the target side of pending replacements and compares
		// identity, not equality.
		for (Map.Entry<ContainerRange, ContainerRange> replacement : replacements.entrySet()) {
			if (container == replacement.getValue().getContainer()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Checks if a container has position or not.
	 * @param container to be checked for position.
	 * @return true if exists; false otherwise.
	 */
	public boolean hasPosition(final Container2 container) {
		return this.positionMap.containsContainer(container);
	}
	
}
