package com.amazon.kaf.kfx;

/** 
 *
 * NamedStyleTarget is a style target that has a name 
 * 
 */
public interface NamedStyleTarget extends InteractiveElementApi {
	
	/**
	 * Sets the name that this target is known by.
	 */
	void setName(final String name);

	String getName();

}
