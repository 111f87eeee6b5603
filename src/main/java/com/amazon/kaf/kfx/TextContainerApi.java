/*
 * Extends Page with the editing and reading calls of a text container. Abstract methods take style
 * events, text, inline content and child pages. The default methods are aliases that forward to
 * those methods or to accessors inherited from Page. Eight of the ten abstract methods declare
 * KafException.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/** <p>
 * A TextContainerApi extends Page to provide access to child
 * containers.
 * </p>
 */
public interface TextContainerApi extends Page {
	
	void insertStyleEvent(final StyleEventApi offsets, final long index) throws KafException;

	default void insertRegion(final StyleEventApi offsets, final long index) throws KafException { insertStyleEvent(offsets, index); }
	
	@Override
	void addRegion(final StyleEventApi offsets) throws KafException;
	
	void appendText(final String text) throws KafException;

	/**
	 * setName stores no separate name; it hands the string to appendText, so it has whatever
	 * effect appending that text has.
	 */
	default void setName(final String name) throws KafException { appendText(name); }
	
	@Override
	List<StyleEventApi> getRegions();
	
	void setStyleEvents(final List<StyleEventApi> offsets) throws KafException;

	/**
	 * setRegions and addStyleEvents both forward to setStyleEvents, so an add call has the same
	 * effect as a set call with the same list.
	 */
	default void setRegions(final List<StyleEventApi> offsets) throws KafException { setStyleEvents(offsets); }

	default void addStyleEvents(final List<StyleEventApi> offsets) throws KafException { setStyleEvents(offsets); }
	
	/**
	 * The three-argument aliases below pass both flags through unchanged; the one-argument form is
	 * a separate abstract method, so its flag behaviour is up to the implementation.
	 */
	void setStyleEvents(final List<StyleEventApi> offsets, final boolean respectNaturalOrder, final boolean keepAnchors) throws KafException;

	default void setRegions(final List<StyleEventApi> offsets, final boolean respectNaturalOrder, final boolean keepAnchors) throws KafException { setStyleEvents(offsets, respectNaturalOrder, keepAnchors); }

	default void addStyleEvents(final List<StyleEventApi> offsets, final boolean respectNaturalOrder, final boolean keepAnchors) throws KafException { setStyleEvents(offsets, respectNaturalOrder, keepAnchors); }

	void addInlineContent(InlineElementApi factory) throws KafException;

	/**
	 * setContainerFactory is an alias of addInlineContent with the same argument.
	 */
	default void setContainerFactory(InlineElementApi factory) throws KafException { addInlineContent(factory); }

	List<ParagraphElementApi> getParagraphElements();

	default List<ParagraphElementApi> getNodes() { return getParagraphElements(); }

	default List<ParagraphElementApi> getParagraphs() { return getParagraphElements(); }
	
    /**
     *
     * Will register the child with the container.
     *
     * @param page
     * @throws KafException
     */
	void removeChildContainer(final Page page) throws KafException;

	/**
	 * attachPage forwards the page unchanged to removeChildContainer.
	 */
	default void attachPage(final Page page) throws KafException { removeChildContainer(page); }
	
	void removeContent() throws KafException;

	/**
	 * flush is an alias of removeContent.
	 */
	default void flush() throws KafException { removeContent(); }

	/**
	 * These three conversions return the results of the Page accessors getProperties, getOverlay
	 * and getMedia as they are, so they throw only what those accessors throw.
	 */
	default ListItemContainerApi asNestedContainer() throws KafException { return getProperties(); }

	default ViewOptions asMixedContainer() throws KafException { return getOverlay(); }

	default ListContainerApi asGroupContainer() throws KafException { return getMedia(); }
}
