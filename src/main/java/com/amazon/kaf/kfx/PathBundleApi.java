/*
 * Stores lists of property values as numbered paths: addPath returns an int index, and getPath
 * takes such an index to fetch a path. The add, addValues, getValues and getPathCommands defaults
 * forward unchanged to those two, and commit calls register.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/** 
 *
 * PathBundleApi wraps up access to a path bundle.   
 * 
 */
public interface PathBundleApi extends Entity {
	
	long getBundleId();

	long getPathBundleId();

	default long getCount() { return getBundleId(); }

	/**
	 * Overrides the inherited id so that it returns getBundleId.
	 */
	@Override
	default long getId() { return getBundleId(); }
	
	int addPath(final List<PropertyValueApi> vals) throws KafException;

	default int add(final List<PropertyValueApi> vals) throws KafException { return addPath(vals); }

	/**
	 * Registers the bundle with its book once its paths are added.
	 */
	default void commit() { register(); }

	default int addValues(final List<PropertyValueApi> vals) throws KafException { return addPath(vals); }
	
	List<PropertyValueApi> getPath(final int index) throws KafException;

	default List<PropertyValueApi> getValues(final int index) throws KafException { return getPath(index); }

	default List<PropertyValueApi> getPathCommands(final int index) throws KafException { return getPath(index); }
	
}
