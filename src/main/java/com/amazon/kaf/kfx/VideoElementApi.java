package com.amazon.kaf.kfx;

/**
 * The VideoElementApi interface provides access properties to a node in the shared
 * style tree.
 * 
 */
public interface VideoElementApi extends InteractiveElementApi {
	
	void setVideoResource(final String name);
	
	/**
	 * Gives the name of the shared entry.
	 */
	String getVideoResource();

	/**
	 * getEntryName returns getVideoResource(). The setter has no alias.
	 */
	default String getEntryName() { return getVideoResource(); }

}
