/*
 * Declares a node that holds properties keyed by KafRegistry, an absolute path, a list of child
 * ResourceApi nodes and a named resource file with a long handle, and that can be saved to a file
 * by name. Each default, such as get, put, setEntry, setChildren, clear and getChildren, forwards
 * unchanged to one abstract call.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/**
 * The ResourceApi interface provides access to a node in the style tree.
 * 
 */
public interface ResourceApi extends NativeObject {
	

	void setProperty(final KafRegistry property, final PropertyValueApi value) throws KafException;
	
	/**
	 * This form adds an anchored flag; get forwards to the one-argument form, not to this one.
	 */
	PropertyValueApi getProperty(final KafRegistry property, final boolean anchored);
	
	PropertyValueApi getProperty(final KafRegistry property);

	default PropertyValueApi get(final KafRegistry property) { return getProperty(property); }

	default void put(final KafRegistry property, final PropertyValueApi value) throws KafException { setProperty(property, value); }
	
	String getAbsolutePath();

	/**
	 * getName and getFilePath both return getAbsolutePath, so all three give the same string.
	 */
	default String getName() { return getAbsolutePath(); }

	default String getFilePath() { return getAbsolutePath(); }
	
	void setResourceFile(final String name, final long handle) throws KafException;

	default void setEntry(final String name, final long handle) throws KafException { setResourceFile(name, handle); }

	void setResources(final List<ResourceApi> children) throws KafException;

	default void setChildren(final List<ResourceApi> children) throws KafException { setResources(children); }
	
	void clearResources() throws KafException;

	default void clear() throws KafException { clearResources(); }
	
	List<ResourceApi> getResources();

	default List<ResourceApi> getChildren() { return getResources(); }
	
	void saveToFile(final String name) throws KafException;

	/**
	 * setName forwards to saveToFile, so it performs a save and can throw KafException, while
	 * getName reads getAbsolutePath.
	 */
	default void setName(final String name) throws KafException { saveToFile(name); }

	List<KafRegistry> getPropertyNames();

}
