package com.amazon.adapter.common.hyperlink;

import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.adapter.html.style.ResourceKey;
import com.amazon.error.CheckedLoggingException;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects link sources and their target keys so they can be resolved once all anchors are
 * registered.
 */
public class AnchorRegistry {

	/**
	 * A map holds anchor target for all links.
	 */
	private final Map<ViewState, ResourceKey> linkEntries;

	/**
	 * A map holds anchor target for all links embedded in elements.
	 */
	private final Map<ImageContainer, ResourceKey> anchorEntries;

	public AnchorRegistry() {
		linkEntries = new HashMap<>();
		anchorEntries = new HashMap<>();
	}

	/**
	 * Put link entry into registry
	 * @param key The key to link target
	 * @param linkEvent The entry of link
	 * @throws CheckedLoggingException
	 */
	public void putLinkEntry(final ResourceKey key, final ViewState linkEvent) throws CheckedLoggingException {
		// Keyed by the link source, so putting the same source again replaces its earlier target.
		linkEntries.put(linkEvent, key);
	}
	
	/**
     * Put anchor entry into registry
     * @param key The key to link target
     * @param linkEvent The entry of link
     * @throws CheckedLoggingException
     */
	public void putAnchorEntry(final ResourceKey key, final ImageContainer linkEvent) throws CheckedLoggingException {
		// Keyed by the element, so an element keeps only its latest target.
		anchorEntries.put(linkEvent, key);
	}

	public Map<ViewState, ResourceKey> getLinkEntries() {
		return linkEntries;
	}
	
	public Map<ImageContainer, ResourceKey> getAnchorEntries() {
        return anchorEntries;
    }
}
