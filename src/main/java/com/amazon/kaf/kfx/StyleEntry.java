package com.amazon.kaf.kfx;

/**
 * The StyleEntry interface provides access properties to a node in the shared
 * style tree.
 * 
 */
public interface StyleEntry extends StyleTarget {
	
	void setName(final String name);
	
	/**
	 * Gives the name of the shared entry.
	 */
	String getEntryName();

}
