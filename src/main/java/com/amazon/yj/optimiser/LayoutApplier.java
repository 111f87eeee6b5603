package com.amazon.yj.optimiser;

import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.LinkType;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.view.style.ContainerRange;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The applier reappling the positions present in the input to
 * the transformed document using position map.
 *
 */
public class LayoutApplier
{
    /**
     * Reapplies the positions present in the input document to the transformed document.
     * @param targetDoc transformed document.
     * @param positionMap mapping of source containers to target containers.
     */
    public static void applyPositions(final DocumentModel targetDoc, final ContainerMapping positionMap) {
        // Only internal-position anchors are rewritten; anchors of any other link type keep their
        // original target.
        for (Anchor anchor : targetDoc.getAnchors()) {
            if (anchor.getPosition() != LinkType.INTERNAL_POSITION) {
                continue;
            }
            
            // The cast relies on every INTERNAL_POSITION anchor being a ContainerAnchor; any other
            // subtype would throw ClassCastException here.
            ContainerAnchor pAnchor = (ContainerAnchor)anchor;
            applyPosition(pAnchor, targetDoc, positionMap);
        }
    }
    
    /**
     * Resolves one anchor through the map. A null mapping leaves the anchor untouched; otherwise
     * the chain is followed to its last target.
     */
    private static void applyPosition(final ContainerAnchor pAnchor, final DocumentModel targetDoc,
    		final ContainerMapping positionMap) {
        
        ContainerRange containerRange = 
        		positionMap.mapOffset(pAnchor.getContainer(), pAnchor.getOffset());
        // Holds the last non-null range in the chain, since the loop exits only once the next
        // lookup has returned null.
        ContainerRange nextContainerRange = null;
        
        if (containerRange == null) {
        	return;
        } else if (pAnchor.getContainer() == containerRange.getContainer()) {
        	// Container matching case
        	
        	if (containerRange.getContainer().getContainerId() == ContentKind.CONTENT) {
				// Content container match means we can replace the container offset
	            pAnchor.setContainerAt((TextHolder)containerRange.getContainer(), 
		    			containerRange.getStart());
			} else {
				// Something non-content. So we can just replace the parent container.
				pAnchor.resetContainer(containerRange.getContainer());
			}
		} else {
			// No match case
			
			Set<Map.Entry<Object, Object>> visited = new HashSet<Map.Entry<Object, Object>>();
			while (containerRange != null) {

				// Each step feeds the previous target's container and start back into the map, so
				// A to B to C resolves to C. A target already seen in this chain ends the chain.
				nextContainerRange = containerRange;
				visited.add(new AbstractMap.SimpleEntry<Object, Object>(
						nextContainerRange.getContainer(), nextContainerRange.getStart()));
				
				// Now check if the nextContainer is still in map
				containerRange = 
						positionMap.mapOffset(nextContainerRange.getContainer(), 
											  nextContainerRange.getStart());
				
				if (containerRange != null && visited.contains(new AbstractMap.SimpleEntry<Object, Object>(
						containerRange.getContainer(), containerRange.getStart()))) {
					containerRange = null;
				}
				
				// Only the final hop is applied. CONTENT targets take the mapped offset, and other
				// containers keep the anchor's offset.
				if (containerRange ==  null) {
					// Not an intermediate transformation, so this is the end of the chain.
					
					if (nextContainerRange.getContainer().getContainerId() == ContentKind.CONTENT) {
						// Content container match means we can replace the container offset
						pAnchor.setContainerAt((TextHolder)nextContainerRange.getContainer(), 
								nextContainerRange.getStart());

					} else {
						// Non-content containers have no text offset to remap, so only the
						// container reference is swapped.
						pAnchor.resetContainer(nextContainerRange.getContainer());
					}
				}
			}
		}
    }
}
