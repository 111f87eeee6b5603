package com.amazon.kaf.kfx;

/** <p>
 * The EntryStyleTarget interface is a named style target linked to a style entry.
 * </p>
 */
public interface EntryStyleTarget extends InteractiveElementApi {

	void setName(final String name);

	String getName();

	/**
	 * Sets the anchor that is used for the linked entry.
	 */
	void setAnchor(final PageState anchor);

	VideoElementApi getEntry();

}
