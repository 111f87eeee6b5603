package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/**
 *
 * PageTemplateApi wraps up access to a document element and it's page sequence. 
 * 
 */
public interface PageTemplateApi {
	
	/**
	 * Set the page sequence
	 * @param seq
	 * @throws KafException
	 */
	void setStoryline(final StorylineApi seq) throws KafException;

	/**
	 * setSequence only forwards to setStoryline. Implementations should override setStoryline, or
	 * the two will stop agreeing.
	 */
	default void setSequence(final StorylineApi seq) throws KafException { setStoryline(seq); }
	
	/**
	 * Get the page sequence
	 * @return
	 */
	StorylineApi getStoryline();

	/**
	 * getSequence and getStory both return getStoryline(), so all three give the same storyline.
	 */
	default StorylineApi getSequence() { return getStoryline(); }

	default StorylineApi getStory() { return getStoryline(); }
	
	/**
	 * Set the value associated with this element
	 * @param val
	 * @throws KafException
	 */
	void setProperties(final PropertyValueApi val) throws KafException;

	default void setValue(final PropertyValueApi val) throws KafException { setProperties(val); }
	
	/**
	 * Check if the values matche against this bindings values
	 * @param property
	 * @param val
	 * @return
	 */
	boolean setProperty(final KafRegistry property, final PropertyValueApi val);

	/**
	 * matches forwards to setProperty with the same arguments and returns its boolean unchanged.
	 */
	default boolean matches(final KafRegistry property, final PropertyValueApi val) { return setProperty(property, val); }
	
	/**
	 * Unbind from a property.
	 * @param property
	 */
	void removeProperty(final KafRegistry property);

	default void unbind(final KafRegistry property) { removeProperty(property); }
	
	/**
	 * Get the first value we are bound to for a property
	 * @param property
	 * @return
	 */
	PropertyValueApi getProperty(final KafRegistry property);

	default PropertyValueApi getBound(final KafRegistry property) { return getProperty(property); }
	
	/**
	 * Get the page assoicated with this element
	 * @return
	 */
	Page getContainer();

	/**
	 * getPage, getMainPage and getRootPage all forward to getContainer, so each returns the same
	 * Page.
	 */
	default Page getPage() { return getContainer(); }

	default Page getMainPage() { return getContainer(); }

	default Page getRootPage() { return getContainer(); }
	
	/**
	 * Dispose
	 */
	void dispose();
}
