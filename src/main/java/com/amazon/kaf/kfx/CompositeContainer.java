package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/** <p>
 * A CompositeContainer extends Page to provide access to child
 * containers.
 * </p>
 */
public interface CompositeContainer extends Page {
	
	/**
	 * Index gives the place where the new region is put in among the others.
	 */
	void insertRegion(final StyleEventApi offsets, final long index) throws KafException;
	
	@Override
	void addRegion(final StyleEventApi offsets) throws KafException;
	
	void setName(final String name) throws KafException;
	
	@Override
	List<StyleEventApi> getRegions();
	
	void setRegions(final List<StyleEventApi> offsets) throws KafException;
	
	/**
	 * The flags set whether natural order is kept and whether anchors are kept.
	 */
	void setRegions(final List<StyleEventApi> offsets, final boolean respectNaturalOrder, final boolean keepAnchors) throws KafException;

	/**
	 * The container uses this factory to make its child pages.
	 */
	void setContainerFactory(InlineElementApi factory) throws KafException;

	List<ContentNode> getNodes();
	
    /**
     *
     * Will register the child with the container.
     *
     * @param page
     * @throws KafException
     */
	void attachPage(final Page page) throws KafException;
	
	/**
	 * Pushes pending changes, and may throw KafException.
	 */
	void flush() throws KafException;
}
