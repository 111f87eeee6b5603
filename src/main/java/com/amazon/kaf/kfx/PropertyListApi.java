/*
 * Maps KafRegistry properties to PropertyValueApi values: addProperty writes, getProperty reads,
 * removeProperty deletes and returns a boolean, and getPropertyNames lists the keys. Every default
 * here forwards to one of those, so put, add, addEntry and setProperty share addProperty's
 * behaviour on a repeated key, whatever that is.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/** 
 *
 * PropertyListApi wraps up access to a property list
 * 
 */
public interface PropertyListApi {
	
	void addProperty(final KafRegistry property, final PropertyValueApi val) throws KafException;

	default void put(final KafRegistry property, final PropertyValueApi val) throws KafException { addProperty(property, val); }

	default void add(final KafRegistry property, final PropertyValueApi val) throws KafException { addProperty(property, val); }

	default void addEntry(final KafRegistry property, final PropertyValueApi val) throws KafException { addProperty(property, val); }

	default void setProperty(final KafRegistry property, final PropertyValueApi val) throws KafException { addProperty(property, val); }
	
	PropertyValueApi getProperty(final KafRegistry property);

	default PropertyValueApi get(final KafRegistry property) { return getProperty(property); }

	default PropertyValueApi getItem(final KafRegistry property) { return getProperty(property); }

	default PropertyValueApi getValue(final KafRegistry property) { return getProperty(property); }

	default PropertyValueApi getEntryValue(final KafRegistry property) { return getProperty(property); }
	
	boolean removeProperty(final KafRegistry property);

	/**
	 * Derived, not stored: contains is true exactly when getProperty returns non-null, so a lookup
	 * that yields null reads as absent.
	 */
	default boolean contains(final KafRegistry property) { return getProperty(property) != null; }
	
	List<KafRegistry> getPropertyNames();

	default List<KafRegistry> keys() { return getPropertyNames(); }

	default List<KafRegistry> getKeys() { return getPropertyNames(); }

	default List<KafRegistry> getEntries() { return getPropertyNames(); }

	default List<KafRegistry> getPropertyKeys() { return getPropertyNames(); }
	
	/**
	 * Takes the source model, a destination model and a destination list, and any KafException
	 * from the comparison propagates to the caller.
	 */
	boolean isEquivalentTo(final DocumentModel model, final DocumentModel destModel, final PropertyListApi destList) throws KafException;

	default boolean copyTo(final DocumentModel model, final DocumentModel destModel, final PropertyListApi destList) throws KafException { return isEquivalentTo(model, destModel, destList); }

	void dispose();
}
